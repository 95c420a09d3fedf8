package main;

    /**
     * Persistent thread.
     */
    public class SmartControlGWThread2 implements Runnable {

        private Thread th = null;

        /**
         * True if the thread has been terminated.
         */
        private volatile boolean terminated = false;

        /**
         * Parent that started this thread. Exceptions are reported to the
         * parent.
         */
        private final SmartControlGW parent;

        /**
         * Construct the thread.
         *
         * @param _parent The parent object.
         */
        public SmartControlGWThread2(SmartControlGW _parent) {
            parent = _parent;
            th = new Thread(this);

        }

        /**
         * Start the thread.
         */
        void start() {
            th.start();
        }

        /**
         * Terminate the thread.
         */
        public void terminate() {
            terminated = true;
        }

        @Override
        public void run() {
            parent.debug("[CMD] Start Thread 2");
            int counter = 0;
            // This loop never makes HTTP calls, so it keeps running while the other loop is
            // blocked.
            while (!terminated) {// to force quit if process is not running                         
                try {

                    long current_time = System.currentTimeMillis();

                    long delta = current_time - SmartControlGW.Server.Sgt.lastProcess;
                    // 10 * 60000 ms is 10 minutes without a stamp from the main loop; the process
                    // exits with status 10.
                    if (delta > (10 * 60000)) {
                        parent.error("[SYSTEM] force quit =" + delta);
                        System.exit(10);
                    }

                    if (parent.account != null) {
                        parent.account.processSch(current_time);
                    }
                    counter++;
                    // The watchdog is called once every 31 passes, about every 31 seconds.
                    if (counter > 30) {
                        counter = 0;
                        SmartControlGW.watchdog();

                    }
                    Thread.sleep(1000);
                } catch (Throwable ex) {
                    parent.warn("run:", ex);
                }
            }

        }
         
    }
