package com.briraria.sia.intelligenceproviders;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * One step of the Nlp conversation tree: the option text that leads here, the bot lines shown
 * (scriptText), whether the step asks for typed input (providesResult), its result code, and the
 * steps that follow, keyed by their command id.
 */
public class Node {

    private String command;
    private boolean providesResult;
    private int result;
    private JSONArray scriptText = new JSONArray();
    private String text;
    private HashMap<String, Node> children = new HashMap<>();

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public boolean isProvidesResult() {
        return providesResult;
    }

    public void setProvidesResult(boolean providesResult) {
        this.providesResult = providesResult;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public JSONArray getScriptText() {
        return scriptText;
    }

    public void setScriptText(JSONArray scriptText) {
        this.scriptText = scriptText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HashMap<String, Node> getChildren() {
        return children;
    }

    public void setChildren(HashMap<String, Node> children) {
        this.children = children;
    }
}
