package app.push

import app.pushapi.PushManager

/**
 * 推送配置：注册所用的推送服务
 */
class PushOptions(val pushManager: PushManager)
