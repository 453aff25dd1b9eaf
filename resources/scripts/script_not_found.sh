#!/bin/bash
# Run in place of a build step script that cannot be found: the step fails.
echo "ERROR: script $BUILDSTEP_SCRIPT of step $CURRENT_BUILDSTEP not found for $PACKAGE_ID"
exit 1
