/*
 * Leaves score and the other accessors to subclasses; the maximum is the int priority widened to
 * float, so a priority of 5 gives a maximum of 5.0.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.score.ScorePlugin;

/**
 * 评分插件基类：默认得分0，满分为该插件的权重
 */
public abstract class BaseScorePlugin implements ScorePlugin {

    protected float getDefaultScore() {
        return 0f;
    }

    protected float getMaxScore() {
        return getPriority();
    }
}
