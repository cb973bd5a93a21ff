#!/usr/bin/env bash
# Creates the database woodstock and its user on the MariaDB server that the arguments reach as an
# administrator (e.g. -uroot --socket=/run/mysqld/mysqld.sock), then loads the table scripts sql/*.sql.
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
mariadb "$@" <<'SQL'
CREATE DATABASE IF NOT EXISTS woodstock;
CREATE USER IF NOT EXISTS 'woodstock'@'127.0.0.1' IDENTIFIED BY 'woodstock';
CREATE USER IF NOT EXISTS 'woodstock'@'localhost' IDENTIFIED BY 'woodstock';
GRANT ALL ON woodstock.* TO 'woodstock'@'127.0.0.1';
GRANT ALL ON woodstock.* TO 'woodstock'@'localhost';
SQL
for f in "$here"/sql/*.sql; do
	[ -e "$f" ] || continue
	mariadb "$@" woodstock < "$f"
done
