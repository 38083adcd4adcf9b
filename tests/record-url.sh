#!/bin/sh
# The web browser of the tests (BROWSER): records the URL it is given in BROWSER_LOG.
echo "$1" >> "$BROWSER_LOG"
