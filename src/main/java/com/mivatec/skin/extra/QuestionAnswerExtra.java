/*
 * Carries one QuestionAnswer as an Extra; the setter and getter write and read the public
 * mQuestionAnswer field.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.entity.QuestionAnswer;

public class QuestionAnswerExtra extends Extra {

    public QuestionAnswer mQuestionAnswer;

    public void setQuestionAnswer(QuestionAnswer questionAnswer) {
        mQuestionAnswer = questionAnswer;
    }

    public QuestionAnswer getQuestionAnswer() {
        return mQuestionAnswer;
    }
}
