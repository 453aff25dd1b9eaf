#!/bin/bash
# Clean sysroot step: removes from the sysroot (SYSROOT_LOC) the files the populate
# sysroot step copied there (listed in SYSROOT_LOC/.ac6_build/PACKAGE_ID.files), then
# the folders left empty.
set -e
trap 'echo "ERROR: cleaning $PACKAGE_ID from the sysroot failed"' ERR

list="$SYSROOT_LOC/.ac6_build/$PACKAGE_ID.files"
if [ ! -f "$list" ]; then
	echo "No file of $PACKAGE_ID in $SYSROOT_LOC"
	exit 0
fi

cd "$SYSROOT_LOC"
echo "Removing the files of $PACKAGE_ID from $SYSROOT_LOC"
while IFS= read -r file; do
	rm -f "$file"
	dir="$(dirname "$file")"
	[ "$dir" = "." ] || rmdir -p --ignore-fail-on-non-empty "$dir" 2> /dev/null || true
done < "$list"
rm -f "$list"
