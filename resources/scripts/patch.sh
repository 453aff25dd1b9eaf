#!/bin/bash
# Patch step: applies the .patch files of the package's patches folder (PATCHES_LOC)
# to the sources (PROJECT_LOC), in name order, with patch -p1.
# A patch that is already applied is skipped.
set -e
trap 'echo "ERROR: patching $PACKAGE_ID failed"' ERR

shopt -s nullglob
patches=("$PATCHES_LOC"/*.patch)
if [ ${#patches[@]} -eq 0 ]; then
	echo "No patch to apply to $PACKAGE_ID"
	exit 0
fi

for p in "${patches[@]}"; do
	if patch -d "$PROJECT_LOC" -p1 -R -s -f --dry-run < "$p" > /dev/null 2>&1; then
		echo "Already applied: $(basename "$p")"
	else
		echo "Applying $(basename "$p")"
		patch -d "$PROJECT_LOC" -p1 -f < "$p"
	fi
done
