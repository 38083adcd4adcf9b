#!/usr/bin/env bash
# Starts the workbench of distro/target through the Equinox launcher, with a fresh configuration
# folder (only config.ini) and the given data folder, which keeps the sites and the secure storage.
# usage: launch.sh DATA_FOLDER APPLICATION_ID   (system properties in JAVA_OPTS)
set -eu
target=$(cd "$(dirname "$0")" && pwd)/target
data=$1
app=$2
config=$(mktemp -d)
trap 'rm -rf "$config"' EXIT
cp "$target/configuration/config.ini" "$config/"
mkdir -p "$data"
[ -f "$data/.password" ] || head -c 24 /dev/urandom | base64 > "$data/.password"
java ${JAVA_OPTS:-} -jar "$target/org.eclipse.equinox.launcher-1.6.400.jar" -configuration "$config" \
  -data "$data" -application "$app" -eclipse.keyring "$data/.keyring" -eclipse.password "$data/.password" \
  -nosplash -consoleLog
