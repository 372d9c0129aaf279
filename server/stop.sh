#!/usr/bin/env bash
# Stops what start.sh started, by pid: parse-server (parse.pid), then the PostgreSQL of pgdata/.
set -u
cd "$(dirname "$0")"
if [ -f parse.pid ]; then
  kill "$(cat parse.pid)" 2>/dev/null
  rm -f parse.pid
fi
if [ -f pgdata/postmaster.pid ]; then
  runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PWD/pgdata" -m fast -w stop
fi
