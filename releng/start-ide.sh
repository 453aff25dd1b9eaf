#!/usr/bin/env bash
# Builds the plug-in and the stubs bundles, assembles an Eclipse IDE (4.39) from Maven Central with them
# installed, and starts the workbench in the Ac6 Platform perspective (under xvfb-run when there is no DISPLAY).
# Usage: releng/start-ide.sh [eclipse args...]   (workspace: releng/start/ws, or DATA=<dir>)
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
"$ROOT/releng/mvn.sh" -q package -DskipTests
"$ROOT/releng/start/build.sh" "$ROOT"/target/fr.ac6.platform-*.jar "$ROOT"/stubs/target/fr.ac6.platform.stubs-*.jar "$ROOT"/stubs/packages/target/fr.ac6.platform.stubs.packages-*.jar
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1600x1200x24" "$ROOT/releng/start/run-ide.sh" -perspective fr.ac6.platform.ui.perspective.platformPerspective "$@"
fi
exec "$ROOT/releng/start/run-ide.sh" -perspective fr.ac6.platform.ui.perspective.platformPerspective "$@"
