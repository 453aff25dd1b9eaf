#!/bin/bash
# Compile step: runs make in the build folder, with PARALLEL_MAKE jobs (MAX: CORE_COUNT).
set -e
trap 'echo "ERROR: compilation of $PACKAGE_ID failed"' ERR

if [ "$BUILD_IN_SOURCE_TREE" = "false" ] && [ -f "$PROJECT_LOC/configure" ]; then
	BUILD_DIR="$build_loc"
else
	BUILD_DIR="$PROJECT_LOC"
fi

if [ ! -f "$BUILD_DIR/Makefile" ] && [ ! -f "$BUILD_DIR/makefile" ] && [ ! -f "$BUILD_DIR/GNUmakefile" ]; then
	echo "No Makefile in $BUILD_DIR: nothing to compile"
	exit 0
fi

case "$PARALLEL_MAKE" in
	MAX) jobs="$CORE_COUNT" ;;
	""|*[!0-9]*) jobs=1 ;;
	*) jobs="$PARALLEL_MAKE" ;;
esac

echo "Compiling $PACKAGE_NAME in $BUILD_DIR: make -j${jobs:-1}"
make -C "$BUILD_DIR" -j"${jobs:-1}"
