#!/usr/bin/env bash
# Assemble an Eclipse IDE bundle set from Maven Central only:
#   1. mvn copies all (pinned) dependencies to target/deps
#   2. non-OSGi jars (batik*, xml-apis-ext, xmlgraphics-commons) are wrapped with the bnd CLI
#      (biz.aQute.bnd:biz.aQute.bnd:7.1.0, itself from Maven Central) using wrap/*.bnd
#   3. plugins/ gets every bundle; configuration/config.ini lists them with start levels
# Extra bundles (the plug-in and the stubs bundle) can be passed as arguments: ./build.sh extra1.jar ...
set -euo pipefail
cd "$(dirname "$0")"
HERE=$PWD
BND_VERSION=7.1.0
BND=tools/biz.aQute.bnd-$BND_VERSION.jar

rm -rf target/deps plugins configuration
mvn -q -B ${MVN_ARGS:-} dependency:copy-dependencies -DoutputDirectory=target/deps \
    -DexcludeArtifactIds=batik-shared-resources
[ -f "$BND" ] || mvn -q -B ${MVN_ARGS:-} dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:$BND_VERSION -DoutputDirectory=tools

mkdir -p plugins configuration
# wrap: <bnd file stem>:<jar stem in target/deps>
WRAP="batik-constants:batik-constants-1.19 batik-i18n:batik-i18n-1.19 batik-util:batik-util-1.19
      batik-css:batik-css-1.19 xml-apis-ext:xml-apis-ext-1.3.04 xmlgraphics-commons:xmlgraphics-commons-2.11"
wrapped=""
for p in $WRAP; do
  b=${p%%:*}; j=${p#*:}
  java -jar "$BND" wrap -f -p wrap/$b.bnd -o plugins/$j.osgi.jar target/deps/$j.jar
  wrapped="$wrapped $j.jar"
done
for f in target/deps/*.jar; do
  n=$(basename "$f")
  case " $wrapped " in *" $n "*) continue;; esac
  # anything that is still not a bundle is reported and left out
  mf=$(unzip -p "$f" META-INF/MANIFEST.MF 2>/dev/null || true)
  if ! grep -q '^Bundle-SymbolicName' <<<"$mf"; then
    echo "WARNING: not an OSGi bundle, skipped: $n" >&2; continue
  fi
  cp "$f" plugins/
done
for x in "$@"; do cp "$x" plugins/; done

# start levels (same as an Eclipse SDK install); everything else: installed, lazily activated
startlevel() {
  case "$1" in
    org.eclipse.osgi-*) echo SKIP;;                       # the framework itself
    org.eclipse.equinox.launcher-*) echo SKIP;;           # java -jar entry point, not an OSGi bundle to install
    org.eclipse.equinox.common-*) echo "@2:start";;
    org.eclipse.equinox.event-*) echo "@2:start";;
    org.apache.felix.scr-*) echo "@2:start";;
    org.apache.aries.spifly.dynamic.bundle-*) echo "@2:start";;
    org.eclipse.core.runtime-*) echo "@4:start";;
    *) echo "";;
  esac
}
list=""
for f in plugins/*.jar; do
  n=$(basename "$f"); s=$(startlevel "$n")
  [ "$s" = SKIP ] && continue
  list="$list${list:+,}reference:file:$HERE/plugins/$n$s"
done
cat > configuration/config.ini <<EOF
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$HERE/plugins/$(cd plugins && ls org.eclipse.osgi-*.jar)
EOF
echo "plugins: $(ls plugins | wc -l) jars; config: configuration/config.ini"
