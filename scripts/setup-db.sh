#!/usr/bin/env bash
# Prepares the PostgreSQL database of the settings on a Debian machine, as root:
# installs PostgreSQL 15 with PostGIS where missing, starts the server, creates the role
# and the database named by DB_ENV and loads sql/schema.sql. Running it again does no harm.
set -euo pipefail
cd "$(dirname "$0")/.."
DB_ENV=${DB_ENV:-navteq}
DB_USER=${DB_USER:-navteq}
DB_PASSWORD=${DB_PASSWORD:-navteq}
DB_PORT=${DB_PORT:-5432}

if ! dpkg -s postgresql-15-postgis-3 >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 postgresql-15-postgis-3
fi
[ -d /etc/postgresql/15/main ] || pg_createcluster -p "$DB_PORT" 15 main
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start

psql_admin() { su postgres -c "psql -p $DB_PORT -v ON_ERROR_STOP=1 -qAt $*"; }
if [ -z "$(psql_admin "-c \"SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'\"")" ]; then
    psql_admin "-c \"CREATE ROLE \\\"$DB_USER\\\" LOGIN SUPERUSER PASSWORD '$DB_PASSWORD'\""
fi
if [ -z "$(psql_admin "-c \"SELECT 1 FROM pg_database WHERE datname = '$DB_ENV'\"")" ]; then
    psql_admin "-c \"CREATE DATABASE \\\"$DB_ENV\\\" OWNER \\\"$DB_USER\\\"\""
fi
export PGPASSWORD=$DB_PASSWORD
run() { psql -h localhost -p "$DB_PORT" -U "$DB_USER" -d "$DB_ENV" -v ON_ERROR_STOP=1 -qAt "$@"; }
if [ -z "$(run -c "SELECT 1 FROM pg_namespace WHERE nspname = 'model_graph'")" ]; then
    run -f sql/schema.sql
fi
echo "database $DB_ENV ready on port $DB_PORT for role $DB_USER"
