#!/bin/bash
# Clean platform step: removes the platform feeds and empties its sysroots.
set -e
trap 'echo "ERROR: cleaning platform $PLATFORM_NAME failed"' ERR

echo "Removing $PLATFORM_LOC/feeds"
rm -rf "$PLATFORM_LOC/feeds"
echo "Emptying the sysroots of $PLATFORM_LOC/sysroots"
rm -rf "$PLATFORM_LOC/sysroots"/*
