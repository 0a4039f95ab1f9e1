/*
 * Opens the map screen centred on a location message's coordinates.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.model.SCMessage;

class LocationClickListener implements View.OnClickListener {
  final ChatDetailActivity.MessageAdapter owner;

  private final SCMessage message;

  LocationClickListener(ChatDetailActivity.MessageAdapter owner, SCMessage message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(owner.activity, ShowPositionActivity.class);
    String lat = message.getLatitude();
    String lon = message.getLongtitude();
    // Latitude and longitude are stored as strings on the message and must parse as doubles. A
    // null or non-numeric value makes parseDouble throw inside the click handler.
    intent.putExtra(ShowPositionActivity.EXTRA_LATITUDE, Double.parseDouble(lat));
    intent.putExtra(ShowPositionActivity.EXTRA_LONGITUDE, Double.parseDouble(lon));
    owner.activity.startActivity(intent);
  }

}
