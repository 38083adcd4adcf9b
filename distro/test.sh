#!/usr/bin/env bash
# Runs the tests inside the workbench, on a new data folder; exits non-zero on a failed test.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
rm -rf "$here/target/test-data"
export BROWSER="$here/../tests/record-url.sh" BROWSER_LOG="$here/target/test-data/browser.log"
bash "$here/launch.sh" "$here/target/test-data" com.galroto.codesion.tests.app
