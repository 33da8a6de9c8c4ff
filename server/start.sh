#!/usr/bin/env bash
# Starts PostgreSQL and parse-server on this machine (127.0.0.1), then seeds the Aviso record.
# server/stop.sh stops both. Needs Debian's postgresql and `npm ci` run in this folder.
set -euo pipefail
cd "$(dirname "$0")"
run="$PWD/.run"
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
mkdir -p "$run"
chown postgres "$run"
as_pg() { runuser -u postgres -- "$@"; }

if [ ! -f "$run/pg/PG_VERSION" ]; then
  as_pg "$pgbin/initdb" -D "$run/pg" -U postgres --auth-local=trust --auth-host=md5 -E UTF8 --locale=C.UTF-8 >/dev/null
  new=1
fi
as_pg "$pgbin/pg_ctl" -D "$run/pg" -l "$run/pg.log" -w \
  -o "-c listen_addresses=127.0.0.1 -c port=5433 -c unix_socket_directories=$run/pg" start >/dev/null
if [ "${new:-0}" = 1 ]; then
  as_pg "$pgbin/psql" -q -h "$run/pg" -p 5433 -U postgres \
    -c "CREATE ROLE parse LOGIN PASSWORD 'parse'" -c "CREATE DATABASE parse OWNER parse"
fi

nohup node_modules/.bin/parse-server config.json > "$run/parse-server.log" 2>&1 &
echo $! > "$run/parse-server.pid"
for _ in $(seq 1 60); do
  curl -fs http://127.0.0.1:1337/parse/health >/dev/null && break
  sleep 1
done
curl -fs http://127.0.0.1:1337/parse/health >/dev/null || { cat "$run/parse-server.log"; exit 1; }

# the record as seeded: an old copy (a test may have changed it) gives way to it
master=$(node -p 'require("./config.json").masterKey')
curl -s -X DELETE -H "X-Parse-Application-Id: YOUR_PARSE_APPLICATION_ID" -H "X-Parse-Master-Key: $master" \
  http://127.0.0.1:1337/parse/classes/Aviso/kIq83RcUEy >/dev/null
curl -fs -X POST -H "X-Parse-Application-Id: YOUR_PARSE_APPLICATION_ID" -H "X-Parse-Master-Key: $master" \
  -H "Content-Type: application/json" -d @aviso.json http://127.0.0.1:1337/parse/classes/Aviso >/dev/null
echo "Parse server up on http://127.0.0.1:1337/parse/ with Aviso/kIq83RcUEy seeded"
