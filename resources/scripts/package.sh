#!/bin/bash
# Package step: makes an archive of each subpackage the split step made in
# PROJECT_LOC/_deploy, in the platform feeds: PLATFORM_LOC/feeds/PACKAGE_ARCH/
# S_PACKAGE_VERSION-PACKAGE_REV.tar.gz for subpackage S (files owned by root).
set -e
trap 'echo "ERROR: packaging $PACKAGE_ID failed"' ERR

deploy="$PROJECT_LOC/_deploy"
feed="$PLATFORM_LOC/feeds/$PACKAGE_ARCH"
mkdir -p "$feed"

for sub in $splitted_packages; do
	archive="$feed/${sub}_${PACKAGE_VERSION}-${PACKAGE_REV}.tar.gz"
	mkdir -p "$deploy/$sub"
	echo "Packaging $sub into $archive"
	tar -czf "$archive" --owner=0 --group=0 -C "$deploy/$sub" .
done
