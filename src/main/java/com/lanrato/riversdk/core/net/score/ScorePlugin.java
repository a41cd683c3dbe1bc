/*
 * Contract for a scoring plugin that scores a whole list of connection records in one call, with
 * the usual enable, priority and name accessors.
 */
package com.lanrato.riversdk.core.net.score;

import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.List;

/**
 * ip连接记录评分插件：给每条记录加上本项得分
 */
public interface ScorePlugin {

    void score(List<ConnectInfo> infos);

    boolean isEnabled();

    int getPriority();

    String getName();
}
