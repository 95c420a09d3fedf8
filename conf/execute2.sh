#!/bin/sh
# Run by SmartControlGW.download_firmware: unzips the downloaded file into the working directory.
unzip -o "$1"
