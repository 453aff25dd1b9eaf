#!/bin/bash
# Split step: shares the files installed in install_loc between the subpackages
# named in splitted_packages. The files of subpackage S are those matching its
# pattern variable pattern_S (S with '-' as '_'): paths or shell patterns of the
# installed tree, a folder taking all its files. A file goes to the first subpackage
# matching it. Subpackage S is made in PROJECT_LOC/_deploy/S, for the package step.
# It runs under fakeroot, reading the install step's fakeroot state.
set -e
trap 'echo "ERROR: split of $PACKAGE_ID failed"' ERR

# Folders the patterns name
prefix=/usr
base_bindir=/bin base_sbindir=/sbin base_libdir=/lib
bindir=$prefix/bin sbindir=$prefix/sbin libdir=$prefix/lib libexecdir=$prefix/libexec
includedir=$prefix/include oldincludedir=$prefix/include
datarootdir=$prefix/share datadir=$prefix/share
docdir=$datadir/doc mandir=$datadir/man infodir=$datadir/info localedir=$datadir/locale
pkgconfigdir=$libdir/pkgconfig sysconfigdir=/etc

deploy="$PROJECT_LOC/_deploy"
rm -rf "$deploy"
mkdir -p "$deploy"

# Installed files: those in the folders of install_loc (not the steps' tags and logs)
shopt -s nullglob
cd "$install_loc"
dirs=()
for dir in */; do
	[ "$dir" = "logs/" ] || dirs+=("$dir")
done
files=()
[ ${#dirs[@]} -eq 0 ] || mapfile -t files < <(find "${dirs[@]}" ! -type d | sed 's|^|/|')

declare -A shipped
for sub in $splitted_packages; do
	var="pattern_${sub//[^A-Za-z0-9_]/_}"
	eval "read -r -a patterns <<< \"${!var}\""
	mkdir -p "$deploy/$sub"
	count=0
	for file in "${files[@]}"; do
		[ -z "${shipped[$file]}" ] || continue
		for pattern in "${patterns[@]}"; do
			if [[ $file == $pattern || $file == $pattern/* ]]; then
				cp -a --parents ".$file" "$deploy/$sub/"
				shipped[$file]=$sub
				count=$((count + 1))
				break
			fi
		done
	done
	echo "$sub: $count files"
done

for file in "${files[@]}"; do
	[ -n "${shipped[$file]}" ] || echo "WARNING: $file of $PACKAGE_ID is in no subpackage"
done
