/*
 * Checked base exception of the model graph code; each shown subclass only passes a message up to
 * it.
 */
package model_graph;

public class ModelGraphException extends Exception
{
    public ModelGraphException(String message)
    {
        super(message);
    }
}
