/*
 * Copies the string fields of a push payload into a PushMessage, and pulls three more out of the
 * JSON object stored under the value key. A null payload yields null, and a missing key leaves its
 * field null.
 */
package app.push2

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * 推送消息解析入口
 */
object PushMessageParser {

    fun parseMessage(pubData:Map<String, String>?):PushMessage?{
        pubData?:return null
        val curMap = pubData
        val message = PushMessage()

        //消息行为
        message.action = curMap["action"]

        //消息帧是否为透传消息帧
        message.passThrough = curMap["pass_through"]

        //消息体 id。
        message.id = curMap["id"]

        //消息体对应任务 ID。
        message.bizMsgId = curMap["biz_msg_id"]

        //链接类型。
        message.linkType = curMap["type"]

        //跳转目标，含义取决于 type。
        message.destination = curMap["destination"]

        //消息样式。
        message.style = curMap["style"]

        //消息标题。
        message.title = curMap["title"]

        //消息描述。
        message.content = curMap["body"]

        //扩展字段，内容为 JSON。
        val value = curMap["value"]
        if (!value.isNullOrEmpty()) {
            try {
                // Only string values are kept, so a JSON number, which Gson reads as Double,
                // leaves its field null. Malformed JSON is logged and those three fields stay
                // null, while the rest are still returned.
                val valueMap = Gson().fromJson(value, Map::class.java) as? Map<*, *>
                message.param = valueMap?.get("parm") as? String
                message.taskId = valueMap?.get("message_push_task_id") as? String
                message.linkId = valueMap?.get("id") as? String
            } catch (e: JsonSyntaxException) {
                Log.e("push", "error: ${e.message}")
            }
        }
        return message
    }
}
