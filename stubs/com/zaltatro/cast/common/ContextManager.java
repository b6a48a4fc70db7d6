// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// one logger, monitor, event track and config per named cast context.
package com.zaltatro.cast.common;

import com.zaltatro.cast.common.config.Config;

public final class ContextManager {
    public static class CastContext {
        final String name;
        final CastLogger logger;
        final CastMonitor monitor;
        final TeaEventTrack eventTrack;
        final ConfigManager configManager = new ConfigManager();

        public CastContext(String name) {
            this.name = name;
            logger = new CastLogger(name);
            monitor = new CastMonitor(logger);
            eventTrack = new TeaEventTrack(logger);
        }
    }

    /** The config that the SDK was initialised with in this context (Config.attachCastContext). */
    public static class ConfigManager {
        private volatile Config initConfig;

        public Config getInitConfig() {
            return initConfig;
        }

        public void setInitConfig(Config config) {
            initConfig = config;
        }
    }

    private ContextManager() {
    }

    public static CastLogger getLogger(CastContext context) {
        return context.logger;
    }

    public static CastMonitor getMonitor(CastContext context) {
        return context.monitor;
    }

    public static ConfigManager getConfigManager(CastContext context) {
        return context.configManager;
    }

    public static TeaEventTrack getTeaEventTrack(CastContext context) {
        return context.eventTrack;
    }
}
