#!/usr/bin/env bash
# Runs the build with Maven 3.9.9 (fetched from Maven Central on first use) on the Temurin 25 JDK.
# Usage: releng/mvn.sh [maven args...]   e.g. releng/mvn.sh verify
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
TOOLS=$ROOT/releng/.tools
MVN=$TOOLS/apache-maven-3.9.9/bin/mvn
if [ ! -x "$MVN" ]; then
  mkdir -p "$TOOLS"
  (cd "$TOOLS" && mvn -q -B dependency:unpack -Dartifact=org.apache.maven:apache-maven:3.9.9:tar.gz:bin -DoutputDirectory="$TOOLS")
fi
export JAVA_HOME=${JAVA_HOME_25:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
exec "$MVN" -B -f "$ROOT/releng/pom.xml" "$@"
