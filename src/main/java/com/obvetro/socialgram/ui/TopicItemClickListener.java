package com.obvetro.socialgram.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * OnItemClickListener for the topic list.
 * Toggles the selected state of a topic entry and notifies the adapter.
 */
class TopicItemClickListener implements AdapterView.OnItemClickListener {

	final TopicActivity activity;

	TopicItemClickListener(TopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes topics directly, so the adapter must list topics in the same order.
		// Selection is by name.
		String topicName = activity.topics[position];
		if (activity.selectedTopics.contains(topicName)) {
			activity.selectedTopics.remove(topicName);
		} else {
			activity.selectedTopics.add(topicName);
		}
		activity.topicAdapter.notifyDataSetChanged();
	}
}
