#!/bin/bash
# Populate sysroot step: copies the files installed in install_loc into the package's
# sysroot (SYSROOT_LOC), and lists them in SYSROOT_LOC/.ac6_build/PACKAGE_ID.files
# for the clean sysroot step. Only the folders of install_loc are installed files
# (its top files, hidden folders and logs folder are the steps' tags, logs and
# fakeroot state).
set -e
trap 'echo "ERROR: populating the sysroot with $PACKAGE_ID failed"' ERR

list="$SYSROOT_LOC/.ac6_build/$PACKAGE_ID.files"
mkdir -p "$SYSROOT_LOC/.ac6_build"
: > "$list"

shopt -s nullglob
cd "$install_loc"
for dir in */; do
	dir="${dir%/}"
	[ "$dir" != "logs" ] || continue
	echo "Copying $install_loc/$dir into $SYSROOT_LOC"
	cp -a "$dir" "$SYSROOT_LOC/"
	find "$dir" ! -type d >> "$list"
done
echo "$(wc -l < "$list") files of $PACKAGE_ID in $SYSROOT_LOC"
