package com.briraria.sia.intelligenceproviders;

import android.content.Context;

import com.briraria.sia.utils.FileUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversation tree loaded from a JSON asset. Each node's command id is its parent's id plus one
 * character, and "0" is the root.
 */
public class Nlp {

    private Node root;
    private String currentCommand = "0";
    private String filename;
    private Context mcontext;

    public Nlp(Context context, String fileName,String command){
        root= new Node();
        root.setCommand(command);
        setCurrentCommand(command);
        filename=fileName;
        mcontext=context;
        try {
            // A parse error is only logged, leaving the tree as built up to the failing entry.
            JSONArray arr = new JSONArray(FileUtils.Companion.loadJSONFromAsset(mcontext,filename));
            generateTree(arr);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    public String getCurrentCommand() {
        return currentCommand;
    }

    public void setCurrentCommand(String commandnum) {
        this.currentCommand = commandnum;
    }

    public JSONArray  getScriptArray(){

        Node node=getNode(getCurrentCommand());
        return node.getScriptText();
    }
    public JSONArray getChildrenText(){
        JSONArray arr= new JSONArray();
        Node node=getNode(getCurrentCommand());
        HashMap<String,Node> children=node.getChildren();
        // HashMap order, so the order of the returned options is unspecified.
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
     * Entries must list a parent before its children, because the parent is looked up when the
     * child is inserted. A "0" entry replaces root and drops children added earlier.
     */
    private void generateTree(JSONArray array) throws JSONException{

        for(int i=0;i<array.length();i++){
            JSONObject tempObj=array.getJSONObject(i);
            if(tempObj==null || tempObj.length()<=0)
                continue;
            Node newNode= new Node();
            newNode.setCommand(tempObj.getString("command"));
            newNode.setProvidesResult(tempObj.getBoolean("providesresult"));
            newNode.setResult(tempObj.getInt("result"));
            newNode.setScriptText(tempObj.getJSONArray("scripttext"));
            newNode.setText(tempObj.getString("text"));
            if(tempObj.getString("command").equals("0")){
                root=newNode;
            }
            else{
                // parent command is the command without its last character
                String sub=tempObj.getString("command").substring(0,tempObj.getString("command").length()-1);

                if(sub.equals("0000")){

                }
                Node tempNode=getNode(sub);
                HashMap<String ,Node> children=tempNode.getChildren();
                children.put(tempObj.getString("command"),newNode);
                tempNode.setChildren(children);

            }

        }
    }

    /**
     * Walks one prefix per level, so "0123" visits "01", "012", then "0123".
     */
    private  Node getNode(String command){

        if(command.equals("0"))
            return root;

        char[] commNUM=command.toCharArray();

        Node tempNode=root;

        // walk down the tree one prefix character at a time
        for(int i=1;i<commNUM.length;i++){
            HashMap<String ,Node> tempChilds=tempNode.getChildren();
            tempNode=tempChilds.get(command.substring(0,i+1));
            if(tempNode.getCommand().equals(command))
                break;
        }



        return tempNode;
    }

}
