#!/bin/bash
# Import step: puts the package source into the package folder (PROJECT_LOC),
# from the local folder or from the archive fetched into DOWNLOAD_LOC.
# An archive holding a single top folder is extracted without that folder.
set -e
trap 'echo "ERROR: import of $PACKAGE_ID failed"' ERR

mkdir -p "$PROJECT_LOC"

case "$SRC_LOC" in
	""|empty)
		echo "No source to import for $PACKAGE_ID"
		exit 0 ;;
	file://*) src="${SRC_LOC#file://}" ;;
	file:*) src="${SRC_LOC#file:}" ;;
	*) src="$SRC_LOC" ;;
esac

if [ -d "$src" ]; then
	echo "Copying $src into $PROJECT_LOC"
	cp -a "$src/." "$PROJECT_LOC/"
	exit 0
fi

archive="$DOWNLOAD_LOC/$(basename "$src")"
tmp="$(mktemp -d)"
echo "Extracting $archive into $PROJECT_LOC"
case "$archive" in
	*.zip) unzip -q "$archive" -d "$tmp" ;;
	*) tar -xf "$archive" -C "$tmp" ;;
esac

mapfile -t top < <(ls -A "$tmp")
if [ ${#top[@]} -eq 1 ] && [ -d "$tmp/${top[0]}" ]; then
	cp -a "$tmp/${top[0]}/." "$PROJECT_LOC/"
else
	cp -a "$tmp/." "$PROJECT_LOC/"
fi
rm -rf "$tmp"
