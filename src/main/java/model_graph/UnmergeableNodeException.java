/*
 * A ModelGraphException subtype whose constructor only passes its message to the superclass.
 */
package model_graph;

class UnmergeableNodeException extends ModelGraphException{
    public UnmergeableNodeException(String message){
        super(message);
    }
}
