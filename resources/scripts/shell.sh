#!/bin/bash
# Development shell step: opens a terminal in the package's build folder, with the
# package's environment.
set -e

if [ "$BUILD_IN_SOURCE_TREE" = "false" ] && [ -f "$PROJECT_LOC/configure" ]; then
	BUILD_DIR="$build_loc"
else
	BUILD_DIR="$PROJECT_LOC"
fi
[ -d "$BUILD_DIR" ] || BUILD_DIR="$PWD"
cd "$BUILD_DIR"

if command -v x-terminal-emulator > /dev/null 2>&1; then
	echo "Opening a shell for $PACKAGE_NAME in $BUILD_DIR"
	setsid x-terminal-emulator < /dev/null > /dev/null 2>&1 &
else
	echo "No terminal emulator (x-terminal-emulator): open a shell in $BUILD_DIR"
fi
