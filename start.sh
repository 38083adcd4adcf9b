#!/usr/bin/env bash
# Starts the CloudForge server replacement on 127.0.0.1 and the workbench with the plug-in, pointed
# at it; stops the server when the workbench exits. Builds first when nothing is built.
# usage: ./start.sh --account USER:PASSWORD:ORGANIZATION[:TEAMFORGE_LOGIN] [--seed FILE] [--teamforge-pending N]
# Environment: CLOUDFORGE_PORT (8181), DATA (the workbench's data folder, ~/.galroto-data),
# BROWSER (a command that the host stand-in's browser runs with the URL).
set -eu
cd "$(dirname "$0")"
[ -f distro/target/configuration/config.ini ] || mvn -B -q package -DskipTests
port=${CLOUDFORGE_PORT:-8181}
java -jar stubs/cloudforge-server/target/cloudforge-server-1.0.0.jar --port "$port" "$@" &
server=$!
trap 'kill $server' EXIT
JAVA_OPTS="-Dcom.galroto.codesion.api.url=http://127.0.0.1:$port ${JAVA_OPTS:-}" \
  bash distro/launch.sh "${DATA:-$HOME/.galroto-data}" com.galroto.desktop.app
