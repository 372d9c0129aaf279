#!/usr/bin/env bash
# Starts the app's backend in the background, both on 127.0.0.1: PostgreSQL 15 (data in pgdata/) and
# parse-server (config.json); installs what is missing, creates the classes the app saves to and puts
# the app's settings (settings.json) into the Parse config. Running it again starts only what is down.
set -euo pipefail
cd "$(dirname "$0")"
DIR=$PWD
PG_BIN=/usr/lib/postgresql/15/bin
PG_PORT=55432
setting() { node -p "require('./config.json').$1"; }

if [ ! -x $PG_BIN/initdb ] || ! command -v curl >/dev/null; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql-15 curl
fi
[ -f node_modules/parse-server/package.json ] || npm ci --no-audit --no-fund --loglevel=error
URL=$(setting serverURL)
KEYS=(-H "X-Parse-Application-Id: $(setting appId)" -H "X-Parse-Master-Key: $(setting masterKey)"
      -H "Content-Type: application/json")

as_pg() { runuser -u postgres -- "$@"; }
if [ ! -f pgdata/PG_VERSION ]; then
  install -d -o postgres -g postgres -m 700 pgdata
  as_pg $PG_BIN/initdb -D "$DIR/pgdata" -U postgres -E UTF8 --auth=trust >/dev/null
fi
if ! as_pg $PG_BIN/pg_ctl -D "$DIR/pgdata" status >/dev/null 2>&1; then
  as_pg $PG_BIN/pg_ctl -D "$DIR/pgdata" -l "$DIR/pgdata/server.log" -w \
        -o "-p $PG_PORT -c listen_addresses=127.0.0.1 -k $DIR/pgdata" start >/dev/null
fi
psql() { as_pg $PG_BIN/psql -h 127.0.0.1 -p $PG_PORT -U postgres -qtA -c "$1"; }
[ "$(psql "select 1 from pg_roles where rolname = 'topup'")" = 1 ] || psql "create role topup login"
[ "$(psql "select 1 from pg_database where datname = 'topup'")" = 1 ] || psql "create database topup owner topup"

if ! curl -fs "$URL/health" >/dev/null; then
  mkdir -p logs
  # own session, so that the caller's end does not take it down; parse.pid is node's pid
  setsid sh -c 'echo $$ > parse.pid; exec node node_modules/parse-server/bin/parse-server config.json' \
        >> logs/server.out 2>&1 < /dev/null &
  for _ in $(seq 1 300); do curl -fs "$URL/health" >/dev/null && break; sleep 0.1; done
  curl -fs "$URL/health" >/dev/null || { tail -20 logs/server.out >&2; exit 1; }
fi

for class in Transfer Withdraw; do # "already exists" is fine
  curl -s -o /dev/null "${KEYS[@]}" -X POST -d "{\"className\": \"$class\"}" "$URL/schemas/$class"
done
curl -fs -o /dev/null "${KEYS[@]}" -X PUT -d @settings.json "$URL/config"
echo "backend up at $URL"
