#!/bin/bash
# Build step script.
# It runs with bash in the package folder, with the package environment:
#   PACKAGE_NAME, PACKAGE_VERSION, PACKAGE_REV, PACKAGE_ID, PACKAGE_ARCH,
#   PROJECT_LOC (sources), build_loc, install_loc, SYSROOT_LOC, PLATFORM_LOC,
#   DOWNLOAD_LOC, CORE_COUNT, PARALLEL_MAKE and the package and platform settings.
# The step fails when the script exits with a non-zero value.
# Lines starting with "ERROR:" or "WARNING:" are reported as problems.
set -e

echo "Step $CURRENT_BUILDSTEP of $PACKAGE_NAME"
