#!/usr/bin/env bash
# Runs the command it is given while the web API stand-in (TesouServer.java, beside this file) listens on
# 127.0.0.1:443 with the certificate the build makes, publishing a copy of news.json; stops the stand-in afterwards.
set -eu
cd "$(dirname "$0")/../.."
mvn -B -q initialize
cp stubs/server/news.json target/news.json	# what the stand-in publishes; a run may change this copy
java stubs/server/TesouServer.java target/server.p12 standin 443 target/news.json > target/server.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null || true' EXIT
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.2; done
"$@"
