#!/usr/bin/env bash
# Stops what server/start.sh started: parse-server by its process id, then PostgreSQL.
cd "$(dirname "$0")"
run="$PWD/.run"
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
if [ -f "$run/parse-server.pid" ]; then
  kill "$(cat "$run/parse-server.pid")" 2>/dev/null
  rm -f "$run/parse-server.pid"
fi
if [ -f "$run/pg/postmaster.pid" ]; then
  runuser -u postgres -- "$pgbin/pg_ctl" -D "$run/pg" -m fast -w stop >/dev/null
fi
exit 0
