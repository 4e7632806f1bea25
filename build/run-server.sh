#!/usr/bin/env bash
# Builds the server stand-in (stubs/server) and runs it in the foreground on port 8686, or on the
# port given as the first argument. Ctrl-C stops it.
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B -ntp -q -pl stubs/server compile exec:java \
  -Dexec.mainClass=stubs.server.StubServer -Dserver.port="${1:-8686}"
