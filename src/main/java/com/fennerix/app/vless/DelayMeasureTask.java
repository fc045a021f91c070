/*
 * Wraps the core's measureDelay for one URL as a Callable, so EgressChecker can run it on an
 * executor under a timeout; a negative result counts as failure.
 */
package com.fennerix.app.vless;

import java.util.concurrent.Callable;

import libv2ray.CoreController;

public final class DelayMeasureTask implements Callable<Long> {
    public final CoreController controller;
    public final String url;

    public DelayMeasureTask(CoreController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public Long call() throws Exception {
        return controller.measureDelay(url);
    }
}
