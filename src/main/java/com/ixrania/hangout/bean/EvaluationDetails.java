/*
 * A review plus its comment thread, each entry a Comment.
 */
package com.ixrania.hangout.bean;

import java.util.List;

public class EvaluationDetails extends Evaluation {

    /**
     * comments : []
     */
    public List<Comment> comments;
}
