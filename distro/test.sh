#!/usr/bin/env bash
# Runs the tests inside the workbench, on a new data folder; exits non-zero on a failed test.
set -eu
target=$(cd "$(dirname "$0")" && pwd)/target
rm -rf "$target/test-data"
bash "$(dirname "$0")/launch.sh" "$target/test-data" com.galroto.codesion.tests.app
