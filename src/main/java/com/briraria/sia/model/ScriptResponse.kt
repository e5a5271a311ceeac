package com.briraria.sia.model

/**
 * A conversation step as Jarvis.getConversation returns it: scripttext holds the bot lines of the
 * current node, text the options the user can pick next.
 */
data class ScriptResponse(
    val scripttext: List<String>,
    val text: List<Option>
) {
    /**
     * One option: its label, the command id that selects it, whether it asks for typed input
     * (providesresult) and its result code.
     */
    data class Option(
        val text: String,
        val command: String,
        val providesresult: Boolean,
        val result: Int
    )
}
