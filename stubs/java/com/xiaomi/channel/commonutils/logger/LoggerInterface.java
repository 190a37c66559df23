// Stand-in for the Xiaomi push SDK's logger interface (com.xiaomi.channel.commonutils.logger),
// which no registry serves here.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
