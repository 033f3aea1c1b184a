#!/usr/bin/env bash
# Starts CarBox under Robolectric with DataServer (stubs/data) as its server: bash start.sh [PageClass] [-Dsetting=value ...]
# Prints the texts on screen and writes target/start.png.
cd "$(dirname "$0")"
java stubs/server/DataServer.java stubs/data 8089 &
trap 'kill $!' EXIT
page=""; [ $# -gt 0 ] && [ "${1#-}" = "$1" ] && { page=$1; shift; }
mvn -B -q test -Dtest=StartApp -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089 -Dpage="$page" "$@"
