/*
 * Takes the author id, name and avatar URL of the owner thread's post and passes them to the
 * activity's openChat.
 */
package com.obvetro.socialgram.ui;

class OpenUserProfileTask implements Runnable {

    final PostDetailActivity.UserInfoThread owner;

    OpenUserProfileTask(PostDetailActivity.UserInfoThread owner) {

        this.owner = owner;
    }

    @Override
    public void run() {

        long userId = owner.line.getMomentUserId();
        String name = owner.line.getUsername();
        String url = owner.line.getUserImageUrl();
        owner.activity.openChat(userId, name, url);
    }
}
