#!/usr/bin/env bash
# Starts the app: the Parse server (server/), then the launcher Aviso under Robolectric, the host
# here (start/.../Launcher.java), which follows each screen, saves it in target/screens and prints
# its texts. The server is stopped at the end.
set -euo pipefail
cd "$(dirname "$0")"
[ -d server/node_modules ] || (cd server && npm ci --no-audit --no-fund)
trap server/stop.sh EXIT
server/start.sh
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
