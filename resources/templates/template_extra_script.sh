#!/bin/bash
# Extra script of a build step (STEP-prepend.sh or STEP-append.sh for step script
# STEP.sh), with the same environment as the step scripts (see template_script.sh).
set -e

echo "Extra script of step $CURRENT_BUILDSTEP for $PACKAGE_NAME"
