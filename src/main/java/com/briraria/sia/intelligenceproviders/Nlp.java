/*
 * Loads a conversation script from a JSON asset into a tree of nodes and answers queries for the
 * currently selected node. A node's command string encodes its path: each child's command is its
 * parent's command plus one character, with the root at "0". generateTree links entries by that
 * rule and getNode walks it one prefix at a time. The current command chooses which node's script
 * lines and child options are returned.
 */
package com.briraria.sia.intelligenceproviders;

import android.content.Context;

import com.briraria.sia.utils.FileUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nlp {

    private Node root;
    private String currentCommand = "0";
    private String filename;
    private Context mContext;

    public Nlp(Context context, String fileName,String command){
        root= new Node();
        root.setCommand(command);
        setCurrentCommand(command);
        filename=fileName;
        mContext=context;
        try {
            // A JSONException here is only printed, leaving whatever part of the tree was built
            // before the bad entry.
            JSONArray arr = new JSONArray(FileUtils.Companion.loadJSONFromAsset(mContext,filename));
            generateTree(arr);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    public String getCurrentCommand() {
        return currentCommand;
    }

    public void setCurrentCommand(String command) {
        this.currentCommand = command;
    }

    public JSONArray  getScriptArray(){

        Node node=getNode(getCurrentCommand());
        return node.getScriptText();
    }
    /**
     * Children come from a HashMap, so the order of the options is not fixed.
     */
    public JSONArray getChildrenText(){
        JSONArray arr= new JSONArray();
        Node node=getNode(getCurrentCommand());
        HashMap<String,Node> children=node.getChildren();
        Iterator<String> it = children.keySet().iterator();
        while(it.hasNext()){
            String key = it.next();
            Node child= children.get(key);
            try {
                JSONObject object=new JSONObject();
                object.put("text",child.getText());
                object.put("command",child.getCommand());
                object.put("providesresult",child.isProvidesResult());
                object.put("result",child.getResult());
                arr.put(object);
            }catch (JSONException e){
                e.printStackTrace();
            }


        }

        return arr;
    }
    /**
     * Entries are linked in array order, so a parent must appear before its children; for example
     * "012" is attached under "01". An entry with command "0" replaces the root built in the
     * constructor, along with anything already attached to it.
     */
    private void generateTree(JSONArray array) throws JSONException{

        for(int i=0;i<array.length();i++){
            JSONObject entry=array.getJSONObject(i);
            if(entry==null || entry.length()<=0)
                continue;
            Node newNode= new Node();
            newNode.setCommand(entry.getString("command"));
            newNode.setProvidesResult(entry.getBoolean("providesresult"));
            newNode.setResult(entry.getInt("result"));
            newNode.setScriptText(entry.getJSONArray("scripttext"));
            newNode.setText(entry.getString("text"));
            if(entry.getString("command").equals("0")){
                root=newNode;
            }
            else{
                // parent command is the command without its last character
                String parentCommand=entry.getString("command").substring(0,entry.getString("command").length()-1);

                if(parentCommand.equals("0000")){

                }
                Node parent=getNode(parentCommand);
                HashMap<String ,Node> children=parent.getChildren();
                children.put(entry.getString("command"),newNode);
                parent.setChildren(children);

            }

        }
    }

    /**
     * Example: for "012" the loop takes "01" from the root's children, then "012" from that node's
     * children, and stops on the match. A missing prefix yields null, and the next getCommand call
     * throws NullPointerException.
     */
    private  Node getNode(String command){

        if(command.equals("0"))
            return root;

        char[] commandChars=command.toCharArray();

        Node node=root;

        // walk down the tree one prefix character at a time
        for(int i=1;i<commandChars.length;i++){
            HashMap<String ,Node> children=node.getChildren();
            node=children.get(command.substring(0,i+1));
            if(node.getCommand().equals(command))
                break;
        }



        return node;
    }

}
