#!/bin/sh
# Stand-in host for the app's Parse server: starts PostgreSQL 15 (Debian 12) and the real parse-server 9.10.0
# on 127.0.0.1:1338/parse (app id "prochainbus"). Run as root; stop.sh stops both.
set -eu
cd "$(dirname "$0")"
# PostgreSQL: Debian's own cluster 15/main (listens on localhost:5432 by default)
command -v pg_ctlcluster >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql; }
pg_lsclusters -h 15 main | grep -q online || pg_ctlcluster 15 main start
psql_su() { su postgres -c "psql -v ON_ERROR_STOP=1 -tAc \"$1\""; }
psql_su "SELECT 1 FROM pg_roles WHERE rolname='parse'" | grep -q 1 || psql_su "CREATE ROLE parse LOGIN PASSWORD 'parsepw'"
psql_su "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 || su postgres -c "createdb -O parse parse"
# parse-server (package.json + package-lock.json pin parse-server 9.10.0)
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
nohup node index.js > server.log 2>&1 &
echo $! > server.pid
i=0
until curl -sf http://127.0.0.1:1338/parse/health | grep -q '"ok"'; do
  i=$((i+1)); [ $i -le 120 ] || { echo "parse-server did not start:"; tail -20 server.log; exit 1; }
  sleep 0.25
done
echo "parse-server pid $(cat server.pid) ready on http://127.0.0.1:1338/parse/"
