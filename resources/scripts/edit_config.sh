#!/bin/bash
# Edit config step: opens a terminal editing the package configuration in its build
# folder: make menuconfig when the Makefile has it, else the editor on .config.
set -e

if [ "$BUILD_IN_SOURCE_TREE" = "false" ] && [ -f "$PROJECT_LOC/configure" ]; then
	BUILD_DIR="$build_loc"
else
	BUILD_DIR="$PROJECT_LOC"
fi
[ -d "$BUILD_DIR" ] || BUILD_DIR="$PWD"
cd "$BUILD_DIR"

if grep -qs '^menuconfig:' Makefile; then
	cmd="make menuconfig"
else
	cmd="${EDITOR:-vi} .config"
fi

if command -v x-terminal-emulator > /dev/null 2>&1; then
	echo "Editing the configuration of $PACKAGE_NAME in $BUILD_DIR: $cmd"
	setsid x-terminal-emulator -e sh -c "$cmd" < /dev/null > /dev/null 2>&1 &
else
	echo "No terminal emulator (x-terminal-emulator): run '$cmd' in $BUILD_DIR"
fi
