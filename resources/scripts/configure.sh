#!/bin/bash
# Configure step: runs the package's configure script, if it has one, with
# --prefix=/usr, --host for target packages and the configure flags (configure_other_flags).
# The build happens in the source tree (PROJECT_LOC) unless BUILD_IN_SOURCE_TREE is
# false, then it happens in build_loc.
set -e
trap 'echo "ERROR: configure of $PACKAGE_ID failed"' ERR

if [ ! -f "$PROJECT_LOC/configure" ]; then
	echo "No configure script in $PROJECT_LOC: nothing to configure"
	exit 0
fi

if [ "$BUILD_IN_SOURCE_TREE" = "false" ]; then
	BUILD_DIR="$build_loc"
else
	BUILD_DIR="$PROJECT_LOC"
fi

host=()
if [ -n "$PACKAGE_ARCH" ] && [ "$PACKAGE_ARCH" != "native" ]; then
	host=("--host=$PACKAGE_ARCH")
fi
eval "flags=($configure_other_flags)"

mkdir -p "$BUILD_DIR"
cd "$BUILD_DIR"
echo "Configuring $PACKAGE_NAME in $BUILD_DIR: configure --prefix=/usr ${host[*]} ${flags[*]}"
sh "$PROJECT_LOC/configure" --prefix=/usr "${host[@]}" "${flags[@]}"
