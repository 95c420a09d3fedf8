#!/bin/sh
# Run every 30 s by SmartControlGW.watchdog(): tells the board's watchdog that the gateway lives.
date +%s > heartbeat.txt
