#!/usr/bin/env bash
# Starts the app under Robolectric (src/test/java/start/AppStart.kt): prints the screen it reaches
# and writes target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
