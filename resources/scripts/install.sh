#!/bin/bash
# Install step: runs make install in the build folder, into the package's install
# folder (install_loc, as DESTDIR). It runs under fakeroot.
set -e
trap 'echo "ERROR: install of $PACKAGE_ID failed"' ERR

if [ "$BUILD_IN_SOURCE_TREE" = "false" ] && [ -f "$PROJECT_LOC/configure" ]; then
	BUILD_DIR="$build_loc"
else
	BUILD_DIR="$PROJECT_LOC"
fi

if [ ! -f "$BUILD_DIR/Makefile" ] && [ ! -f "$BUILD_DIR/makefile" ] && [ ! -f "$BUILD_DIR/GNUmakefile" ]; then
	echo "No Makefile in $BUILD_DIR: nothing to install"
	exit 0
fi

mkdir -p "$install_loc"
echo "Installing $PACKAGE_NAME into $install_loc: make install DESTDIR=$install_loc"
make -C "$BUILD_DIR" install DESTDIR="$install_loc"
