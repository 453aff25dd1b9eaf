#!/bin/bash
# Fetch step: gets the package source (SRC_LOC) into the download folder (DOWNLOAD_LOC).
# SRC_LOC may be "empty" (no source), a local folder (used in place by the import step),
# a local archive, a file: URL or an http(s)/ftp URL.
set -e
trap 'echo "ERROR: fetch of $PACKAGE_ID failed"' ERR

case "$SRC_LOC" in
	""|empty)
		echo "No source to fetch for $PACKAGE_ID"
		exit 0 ;;
	file://*) src="${SRC_LOC#file://}" ;;
	file:*) src="${SRC_LOC#file:}" ;;
	http://*|https://*|ftp://*)
		mkdir -p "$DOWNLOAD_LOC"
		echo "Downloading $SRC_LOC into $DOWNLOAD_LOC"
		curl -fL -o "$DOWNLOAD_LOC/$(basename "$SRC_LOC")" "$SRC_LOC"
		exit 0 ;;
	*) src="$SRC_LOC" ;;
esac

if [ -d "$src" ]; then
	echo "Source of $PACKAGE_ID is the local folder $src: nothing to fetch"
	exit 0
fi

mkdir -p "$DOWNLOAD_LOC"
dst="$DOWNLOAD_LOC/$(basename "$src")"
if [ "$(realpath "$src")" != "$(realpath -m "$dst")" ]; then
	echo "Copying $src into $DOWNLOAD_LOC"
	cp "$src" "$dst"
else
	echo "$src is already in $DOWNLOAD_LOC"
fi
