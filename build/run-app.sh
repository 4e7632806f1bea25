#!/usr/bin/env bash
# Builds the app, then starts the server stand-in and the app under Robolectric from the launcher
# (splash, guest login, main screen); prints the texts the main screen shows and saves a picture
# of it as app/target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q install -DskipTests
exec mvn -B -ntp test -pl app -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
