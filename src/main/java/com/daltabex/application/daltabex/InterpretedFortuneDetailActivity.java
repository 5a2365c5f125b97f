/*
 * Shows one interpreted fortune reading and lets the user rate it, comment on it, ask or cancel
 * follow-up questions, play its voice reading, report it or delete it. onCreate reads the fortune
 * ids from the intent extras. For fortune types "4" and "8" it loads and shows a rewarded ad
 * first, and setupUI runs only once the ad fails to load, closes or cannot be shown; other types
 * go straight to setupUI. setupUI binds the views and click handlers, then calls getFortuneDetail,
 * which fetches the record, fills the views and both lists, and decides which actions are offered.
 * Most actions send a request through WebServices while the shared pDialog is shown, and on
 * success reload the detail so the screen reflects the server state.
 */
package com.daltabex.application.daltabex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.squareup.picasso.Picasso;
import com.daltabex.application.R;
import com.daltabex.application.adapter.AdditionalQuestionAdapter;
import com.daltabex.application.adapter.FortuneCommentAdapter;
import com.daltabex.application.model.AdditionalQuestion;
import com.daltabex.application.model.FortuneDetail;
import com.daltabex.application.model.UserComment;
import com.daltabex.application.rest.BaseResponse;
import com.daltabex.application.rest.WebServices;
import com.daltabex.application.ui.AudioPlayer;
import com.daltabex.application.ui.CircleTransform;
import com.daltabex.application.util.Utils;

import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterpretedFortuneDetailActivity extends AppCompatActivity {
	private final Context context = this;
	/**
	 * falTrcID is the key passed to nearly every web call, while fortuneID is used only by
	 * deleteFortune. A fortuneTypeId of "4" or "8" selects the promotional ad, price, vote,
	 * question and cancel paths throughout. fortuneTypeString stays null until a detail load
	 * succeeds, and is then passed to the report screen.
	 */
	private String falTrcID, fortuneID, fortuneTypeId, fortuneTypeString;
	/**
	 * A single progress dialog is shared by all requests. It is first created in onCreate for ad
	 * types or in getFortuneDetail, and getFortuneDetail replaces it on every call, so later show
	 * and hide calls act on the newest instance.
	 */
	private ProgressDialog pDialog;
	private RecyclerView rvComments, rvQuestions;
	/**
	 * These lists back the two adapters. getFortuneDetail clears and refills them in place, so the
	 * adapters keep pointing at the same list objects.
	 */
	private ArrayList<UserComment> commentList;
	private ArrayList<AdditionalQuestion> addQList;
	private FortuneCommentAdapter adapter;
	private AdditionalQuestionAdapter addQAdapter;
	private LinearLayout llBack, llQuestion;
	ImageView ivTeller, ivRight;
	TextView tvTellerName, tvFortuneName, tvTrcID, tvDate, tvComment, tvVote, tvVoteResult, tvNoQuestion;
	Button btnMakeComment, btnVote, btnDel, btnReportProblem, btnSendQuestion, btnVoiceComment;
	FortuneDetail fortuneDetail = new FortuneDetail();
	/**
	 * Holds the last rating chosen in either rating dialog. Both dialogs read and write this one
	 * field, so it keeps its value between dialogs; zero means no rating yet and blocks sending.
	 */
	float vote = 0;
	/**
	 * showComment is 1 for a public comment and 2 when the public checkbox is cleared. voiceStatus
	 * mirrors the voice flag from the last detail load and gates audio cleanup in onDestroy.
	 */
	private int showComment = 1, voiceStatus = 0;
	private AudioPlayer audioPlayer;
	/**
	 * Follow-up question prices, kept as display strings. They stay "0" until a detail load, which
	 * may also force them back to "0" when the first question is free.
	 */
	private String ek_soru_promo_ucret = "0", ek_soru_ucret = "0";
	private RewardedAd rewardedAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras bundle must exist and carry "faltype"; a missing bundle or type makes these
		// calls or the equals below throw.
		fortuneID = getIntent().getExtras().getString("falid");
		falTrcID = getIntent().getExtras().getString("trcid");
		fortuneTypeId = getIntent().getExtras().getString("faltype");

		if (fortuneTypeId.equals("8") || fortuneTypeId.equals("4")) {
			// promosyon falı: önce ödüllü reklam gösterilir.
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Reklam yükleniyor...");
            pDialog.setIndeterminate(true);
            // The dialog is not cancelable, so the user waits until the ad load ends. It is
            // dismissed either by the load failure path or by showRewardedVideo.
            pDialog.setCancelable(false);

            pDialog.show();
            loadRewardedAd();
		} else {
			// Non-promotional types build the screen and load the detail immediately.
			setupUI();
		}
	}

	/**
	 * Loads the rewarded ad only when none is held yet. A failed load dismisses the progress
	 * dialog and falls through to setupUI, so the reading is still shown without an ad. A
	 * successful load stores the ad and shows it at once.
	 */
	private void loadRewardedAd() {
		if (rewardedAd == null) {
			AdRequest adRequest = new AdRequest.Builder().build();

			// The load is asynchronous; either callback below ends the wait that began in
			// onCreate.
			RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
					new RewardedAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
							rewardedAd = null;
                            pDialog.dismiss();

							// reklamı geç, sonraki işlemlere geç..
							setupUI();
						}

						@Override
						public void onAdLoaded(@NonNull RewardedAd ad) {
							rewardedAd = ad;
							showRewardedVideo();
						}
					});
		}
	}

	/**
	 * Dismisses the loading dialog, then shows the held ad. The full-screen callback clears the ad
	 * reference and calls setupUI when the ad is closed or cannot be shown, so the layout is set
	 * only after the ad is gone. The callback is attached before show so that those events are
	 * caught.
	 */
	private void showRewardedVideo() {
        pDialog.dismiss();

		// Without a loaded ad nothing is shown here, and setupUI is not called from this method.
		if (rewardedAd == null) return;

		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() {
				Toast.makeText(context, "Fal yorumunuz reklam bittikten sonra gösterilecektir.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
				rewardedAd = null;
				setupUI();
			}

			@Override
			public void onAdDismissedFullScreenContent() {
				rewardedAd = null;
				setupUI();
			}
		});

		// The reward listener only reads the reward item and does not change the screen.
		rewardedAd.show(this, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
				int rewardAmount = rewardItem.getAmount();
				String rewardType = rewardItem.getType();
			}
		});
	}

	/**
	 * Sets the layout and binds every view before setupClicks and getFortuneDetail run, because
	 * both of them use these fields. Calling it again rebuilds the view tree and starts over with
	 * empty lists.
	 */
	private void setupUI() {
		setContentView(R.layout.activity_interpreted_fortune_detail);
		initToolbar();
		ivTeller = (ImageView) findViewById(R.id.ivTeller);
		ivRight = (ImageView) findViewById(R.id.ivRight);
		tvTellerName = (TextView) findViewById(R.id.tvTellerName);
		tvFortuneName = (TextView) findViewById(R.id.tvFortuneName);
		tvTrcID = (TextView) findViewById(R.id.tvTrcID);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvVote = (TextView) findViewById(R.id.tvVote);
		tvVoteResult = (TextView) findViewById(R.id.tvVoteResult);
		tvNoQuestion = (TextView) findViewById(R.id.tvNoQuestion);
		btnMakeComment = (Button) findViewById(R.id.btnMakeComment);
		btnVote = (Button) findViewById(R.id.btnVote);
		btnDel = (Button) findViewById(R.id.btnDel);
		btnReportProblem = (Button) findViewById(R.id.btnReportProblem);
		btnSendQuestion = (Button) findViewById(R.id.btnSendQuestion);
		audioPlayer = (AudioPlayer) findViewById(R.id.audioPlayer);
		btnVoiceComment = (Button) findViewById(R.id.btnVoiceComment);
		llQuestion = (LinearLayout) findViewById(R.id.llQuestion);
		rvComments = (RecyclerView) findViewById(R.id.rvComments);
		rvQuestions = (RecyclerView) findViewById(R.id.rvQuestions);
		// Each setupUI call makes fresh lists and adapters; getFortuneDetail fills them later.
		commentList = new ArrayList<>();
		addQList = new ArrayList<>();
		adapter = new FortuneCommentAdapter(this, commentList);
		addQAdapter = new AdditionalQuestionAdapter(this, addQList);

		// Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
		// attached to two RecyclerViews.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		rvComments.setLayoutManager(linearLayoutManager);
		rvComments.setHasFixedSize(true);
		rvComments.setAdapter(adapter);
		// Nested scrolling is turned off for the comment list only.
		rvComments.setNestedScrollingEnabled(false);

		linearLayoutManager = new LinearLayoutManager(context);
		rvQuestions.setLayoutManager(linearLayoutManager);
		rvQuestions.setHasFixedSize(true);
		rvQuestions.setAdapter(addQAdapter);

		setupClicks();
		getFortuneDetail();
	}

	/**
	 * Wires the buttons. The question and comment dialogs enforce 5 to 500 characters of input
	 * before their callbacks run. getFortuneDetail may later replace the comment button's listener
	 * with null when commenting is not allowed.
	 */
	private void setupClicks() {
		btnReportProblem.setOnClickListener(view -> report());

		btnSendQuestion.setOnClickListener(view -> {
            // The price shown in the dialog follows the same type split as chooseQuestionType. For
            // example, after a load that marks the first question as free, type "8" shows a price
            // of "0".
            String ekSoruUcret;
            if (fortuneTypeId.equals("4") || fortuneTypeId.equals("8")) {
                ekSoruUcret = ek_soru_promo_ucret;
            } else {
                ekSoruUcret = ek_soru_ucret;
            }

			new MaterialDialog.Builder(InterpretedFortuneDetailActivity.this)
					.title(R.string.question)
					.content(getString(R.string.further_question_price)+": "+ekSoruUcret)
					.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
					.inputRange(5, 500)
					.positiveText(R.string.send)
					.input(R.string.question_hint, R.string.empty_string, false, (dialog, input) -> chooseQuestionType(input.toString()))
					.show();
		});

		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(InterpretedFortuneDetailActivity.this)
						.title(R.string.del)
						.content(R.string.fortune_will_be_deleted)
						.positiveText(R.string.yes)
						.positiveColorRes(R.color.red)
						.negativeColorRes(R.color.black)
						.negativeText(R.string.cancel)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								deleteFortune();
							}
						})
						.show();
			}
		});

		btnMakeComment.setOnClickListener(view -> new MaterialDialog.Builder(InterpretedFortuneDetailActivity.this)
				.title(R.string.comment)
				.content("Buradan sadece falcının falı ile ilgili yorumda bulunuyorsunuz. Lütfen soru sormayınız, falcı herhangi bir cevap veremez. Sadece yaptığınız yoruma emoji gönderebilir.")
				.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
				.inputRange(5, 500)
				.positiveText(R.string.send)
				.input(R.string.comment_hint, R.string.empty_string, false, (dialog, input) -> sendComment(input.toString(), showComment))
				.checkBoxPromptRes(R.string.public_comment, true, (button, isChecked) -> {
					if (isChecked) {
						showComment = 1;
					} else {
						showComment = 2;
					}
				})
				.show());


		ivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens FortuneDetailActivity with the same three extras this screen was started
				// with.
				Intent intent = new Intent(InterpretedFortuneDetailActivity.this, FortuneDetailActivity.class);
				intent.putExtra("trcid", getIntent().getExtras().getString("trcid"));
				intent.putExtra("faltype", getIntent().getExtras().getString("faltype"));
				intent.putExtra("falid", getIntent().getExtras().getString("falid"));
				startActivity(intent);
			}
		});

		btnVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVoteView();
			}
		});

	}

	/**
	 * Types "4" and "8" send through the promotional question endpoint; all other types use the
	 * regular one.
	 */
	private void chooseQuestionType(String message) {
		if (fortuneTypeId.equals("4") || fortuneTypeId.equals("8")) {
			sendQuestionPromotion(message);
		} else {
			sendQuestion(message);
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving the activity window.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		// Audio is released only when the last load reported a voice reading and the player is
		// visible. Any exception here is ignored so that super.onDestroy still runs.
		try {
			if (voiceStatus == 1 && audioPlayer.getVisibility() == View.VISIBLE) {
				audioPlayer.destroy();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Sends the overall rating as text; a rating of 4.0, for example, is sent as "4.0". On status
	 * 0 the activity finishes and restarts with its own intent, so onCreate runs again with the
	 * same extras, including the ad step for types "4" and "8".
	 */
	private void voteFortune(String oy) {
		WebServices.voteFortune(falTrcID, oy, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				if (response.getStatus()==0) {
					Utils.successToast(context, "");
					finish();
					startActivity(getIntent());
				} else {
					Utils.errorToast(context, response.getMessage());
				}
			}

			@Override
			public void onFailure(BaseResponse response) {

			}
		});
	}

	/**
	 * Shows the progress dialog, then routes the vote by type. Both routes hide the dialog again,
	 * and both reload the detail whether the server accepts or rejects the vote.
	 */
	private void voteAdditionalQuestion(String id, String oy) {
		pDialog.show();
		if (fortuneTypeId.equals("4") || fortuneTypeId.equals("8")) {
			promoVote(id, oy);
		} else {
			paidVote(id, oy);
		}
	}

	/**
	 * Regular follow-up vote. A non-zero status still reloads the detail before the server message
	 * is shown, so the list matches the server either way.
	 */
	public void paidVote(String id, String oy) {
		WebServices.voteAdditionalQuestion(falTrcID, id, oy, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				// hide rather than dismiss keeps the dialog object, so the next request can show
				// it again.
				pDialog.hide();
				if (response.getStatus() == 0) {
					Utils.successToast(context, "");
					getFortuneDetail();
				} else {
					getFortuneDetail();
					Utils.errorToast(context, response.getMessage());
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				pDialog.hide();
				Utils.errorToast(context, getString(R.string.unknown_error));
			}
		});
	}

	/**
	 * Promotional counterpart of paidVote, with its own thank-you text on success.
	 */
	public void promoVote(String id, String vote) {
		WebServices.votePromoAdditionalQuestion(falTrcID, id, vote, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				pDialog.hide();
				if (response.getStatus() == 0) {
					Utils.successToast(context, "Oy verdiğiniz için teşekkür ederiz.");
					getFortuneDetail();
				} else {
					getFortuneDetail();
					Utils.errorToast(context, response.getMessage());
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				pDialog.hide();
				Utils.errorToast(context, getString(R.string.unknown_error));
			}
		});
	}

	/**
	 * Builds the dialog first so the rating bar inside the custom layout can be found and given
	 * its listener before show. OK sends the value only when vote is non-zero; otherwise an error
	 * toast appears and nothing is sent.
	 */
	public void showVoteView() {
		MaterialDialog dialog = new MaterialDialog.Builder(InterpretedFortuneDetailActivity.this)
				.title(R.string.vote2)
				.customView(R.layout.layout_vote, true)
				.positiveText(R.string.ok)
				.negativeText(android.R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if (vote != 0) {
							voteFortune(vote + "");
						} else {
							Utils.errorToast(context, "Oy veriniz.");
						}
					}
				}).build();

		MaterialRatingBar ratingBar = (MaterialRatingBar) dialog.getCustomView().findViewById(R.id.ratingBar);
		ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
				vote = rating;
			}
		});
		dialog.show();
	}

	/**
	 * Same rating dialog as showVoteView, but OK sends vote for the given follow-up question id,
	 * which the callback captures.
	 */
	public void showVoteViewForAdditionalQuestion(final String id) {

		MaterialDialog dialog = new MaterialDialog.Builder(InterpretedFortuneDetailActivity.this)
				.title(R.string.vote2)
				.customView(R.layout.layout_vote, true)
				.positiveText(R.string.ok)
				.negativeText(android.R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if (vote != 0) {
							voteAdditionalQuestion(id, vote + "");
						} else {
							Utils.errorToast(context, "Oy veriniz.");
						}
					}
				}).build();

		MaterialRatingBar ratingBar = (MaterialRatingBar) dialog.getCustomView().findViewById(R.id.ratingBar);
		ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
				vote = rating;
			}
		});
		dialog.show();
	}

	/**
	 * Reloads the full detail and rebuilds the screen from it. The lists are cleared and the
	 * adapters notified before the request, so stale rows disappear while loading. On status 0 the
	 * result object is copied into fortuneDetail, prices and visibility rules are applied, and
	 * comments and follow-up questions are appended. Any other status, or a transport failure,
	 * shows a dialog that closes the activity.
	 */
	public void getFortuneDetail() {
		// Each call makes a new progress dialog and stores it in pDialog for the other request
		// methods to use.
		pDialog = new ProgressDialog(InterpretedFortuneDetailActivity.this);
		pDialog.setMessage(getString(R.string.please_wait));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);

		pDialog.show();
		commentList.clear();
		addQList.clear();
		adapter.notifyDataSetChanged();
		addQAdapter.notifyDataSetChanged();
		WebServices.getFortuneDetail(falTrcID, fortuneTypeId, "detay", new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				pDialog.dismiss();
				JSONObject tmp_fortuneDetail;
				if (response.getStatus() == 0) {
					try {
						// If any required key is missing or has the wrong type, a JSONException is
						// thrown. It skips every later step in this block and leaves the screen
						// partly filled.
						tmp_fortuneDetail = response.getDataJson().getJSONObject("result");
						Log.e("fortuneDetail", tmp_fortuneDetail.toString());
						fortuneDetail.setFID(tmp_fortuneDetail.getString("FID"));
						fortuneDetail.setTRCID(tmp_fortuneDetail.getString("TRCID"));
						fortuneDetail.setFALCID(tmp_fortuneDetail.getString("FALCID"));
						fortuneDetail.setSTATUS(tmp_fortuneDetail.getString("STATUS"));
						fortuneDetail.setFTYPE(tmp_fortuneDetail.getString("FTYPE"));
						fortuneDetail.setYDATE(tmp_fortuneDetail.getString("YDATE"));
						fortuneDetail.mesaji = tmp_fortuneDetail.getString("mesaji");
						fortuneDetail.setYORUM(tmp_fortuneDetail.getString("YORUM"));
						fortuneDetail.setFTYPE_adi(tmp_fortuneDetail.getString("FTYPE_adi"));
						fortuneDetail.fal_statu_text = tmp_fortuneDetail.getString("fal_statu_text");
						fortuneDetail.tekrar_gonderilebilir_mi = tmp_fortuneDetail.getString("tekrar_gonderilebilir_mi");
						fortuneDetail.ses_url = tmp_fortuneDetail.getString("ses_url");
						fortuneDetail.oylanabilir_mi = tmp_fortuneDetail.getString("oylanabilir_mi");
						// The reason text is optional; when it is absent, a default message is
						// used.
						try {
							fortuneDetail.neden_oy_veremez = tmp_fortuneDetail.getString("neden_oy_veremez");
						} catch (Exception e) {
							fortuneDetail.neden_oy_veremez = "Oy veremezsiniz.";
						}
						fortuneDetail.kullanici_yorum_yapilabilir_mi = tmp_fortuneDetail.getString("kullanici_yorum_yapilabilir_mi");
						try {
							fortuneDetail.neden_yorum_yapamaz = tmp_fortuneDetail.getString("neden_yorum_yapamaz");
						} catch (Exception e) {
							fortuneDetail.neden_yorum_yapamaz = "Yorum yapamazsınız.";
						}

						fortuneDetail.avatar = tmp_fortuneDetail.getJSONObject("falci").getString("avatar");
						fortuneDetail.setUSERNAME(tmp_fortuneDetail.getJSONObject("falci").getString("USERNAME"));

						fortuneDetail.voice = tmp_fortuneDetail.getInt("voice");
						// Copied so that onDestroy can tell whether the audio player needs
						// releasing.
						voiceStatus = fortuneDetail.voice;
						fortuneDetail.setULIKE(tmp_fortuneDetail.getInt("ULIKE"));
						fortuneDetail.falcida_kacinci_sirada_bekliyor = tmp_fortuneDetail.getInt("falcida_kacinci_sirada_bekliyor");

						// The prices are read as strings for display, then as ints for the
						// decisions below. getInt also accepts numeric strings, but a non-numeric
						// value throws and ends parsing.
						ek_soru_promo_ucret = tmp_fortuneDetail.getString("ek_soru_promo_ucret");
						ek_soru_ucret = tmp_fortuneDetail.getString("ek_soru_ucret");
                        int sartlifal_soru_promosyon_ucret = tmp_fortuneDetail.getInt("ek_soru_promo_ucret");
                        int sartlifal_soru_ucret = tmp_fortuneDetail.getInt("ek_soru_ucret");
                        String ilk_soru_ucretsiz = tmp_fortuneDetail.getString("sartli_fal_ilk_ek_soru");
                        String sartli_fal = tmp_fortuneDetail.getString("sartli_fal");
                        // Promotional types offer a question only when the promo price is above
                        // zero. For example, a promo price of 10 with sartli_fal_ilk_ek_soru
                        // "true" shows the button and displays a price of "0". A price of 0 hides
                        // the button and shows tvNoQuestion instead.
                        if (fortuneTypeId.equals("4") || fortuneTypeId.equals("8")) {
                            if (sartlifal_soru_promosyon_ucret > 0) {
                                btnSendQuestion.setVisibility(View.VISIBLE);
                                tvNoQuestion.setVisibility(View.GONE);
                                if (ilk_soru_ucretsiz.equals("true")) {
                                    ek_soru_promo_ucret = "0";
                                }
                            } else {
                                btnSendQuestion.setVisibility(View.GONE);
                                tvNoQuestion.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Regular types offer a question when the price is above zero, or, at
                            // a price of 0, when sartli_fal is "2". In both cases a "true"
                            // free-first flag sets the displayed price to "0".
                            if (sartlifal_soru_ucret > 0) {
                                btnSendQuestion.setVisibility(View.VISIBLE);
                                tvNoQuestion.setVisibility(View.GONE);
                                if (ilk_soru_ucretsiz.equals("true")) {
                                    ek_soru_ucret = "0";
                                }
                            } else {
                                if (sartli_fal.equals("2")) {
                                    btnSendQuestion.setVisibility(View.VISIBLE);
                                    tvNoQuestion.setVisibility(View.GONE);
                                    if (ilk_soru_ucretsiz.equals("true")) {
                                        ek_soru_ucret = "0";
                                    }
                                } else {
                                    btnSendQuestion.setVisibility(View.GONE);
                                    tvNoQuestion.setVisibility(View.VISIBLE);
                                }
                            }
                        }

						// Kept for report(), which passes it as the type extra.
						fortuneTypeString = fortuneDetail.getFTYPE_adi();
						Picasso.with(context)
								.load(fortuneDetail.avatar)
								.transform(new CircleTransform())
								.into(ivTeller);
						tvDate.setText(fortuneDetail.getYDATE());
						tvFortuneName.setText(fortuneDetail.getFTYPE_adi());
						tvTellerName.setText(fortuneDetail.getUSERNAME());
						tvTrcID.setText(fortuneDetail.getTRCID());
						tvComment.setText(fortuneDetail.getYORUM());

						// Voice readings show the player, the voice button and the text together;
						// without voice only the text is shown.
						if (fortuneDetail.voice == 1) {
							audioPlayer.setVisibility(View.VISIBLE);
							btnVoiceComment.setVisibility(View.VISIBLE);
							tvComment.setVisibility(View.VISIBLE);
							try {
								// URLs without ".m4a" are loaded into the in-app player. For
								// ".m4a" URLs the play button instead opens the URL in an external
								// viewer.
								if (!fortuneDetail.ses_url.contains(".m4a")) {
									audioPlayer.setFile(fortuneDetail.ses_url);
								} else {
									audioPlayer.playButton.setOnClickListener(view -> {
                                        String url = fortuneDetail.ses_url;
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                    });
								}
							} catch (Exception e) {
								// If setFile throws, the seek bar is made unclickable and the play
								// button falls back to opening the URL externally.
								audioPlayer.seekbar.setClickable(false);
								audioPlayer.playButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										String url = fortuneDetail.ses_url;
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										startActivity(i);
									}
								});
							}
							// btnVoiceComment always opens the URL externally, whichever player
							// path was taken.
							btnVoiceComment.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
                                    String url = fortuneDetail.ses_url;
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
								}
							});
						} else {
							audioPlayer.setVisibility(View.GONE);
							tvComment.setVisibility(View.VISIBLE);
						}

						// When voting is not allowed, tvVote shows the earlier rating if ULIKE is
						// non-zero, and the reason text otherwise. When voting is allowed, the
						// vote button is shown, and tvVoteResult shows any earlier rating.
						if (fortuneDetail.oylanabilir_mi.equals("hayır")) {
							tvVoteResult.setVisibility(View.VISIBLE);
							btnVote.setVisibility(View.GONE);
							if (fortuneDetail.getULIKE() != 0) {
								tvVote.setText("Oyunuz: " + fortuneDetail.getULIKE());
							} else {
								tvVote.setText(fortuneDetail.neden_oy_veremez);
							}
						} else {
							tvVote.setVisibility(View.VISIBLE);
							btnVote.setVisibility(View.VISIBLE);
							if (fortuneDetail.getULIKE() != 0) {
								tvVoteResult.setVisibility(View.VISIBLE);
								tvVoteResult.setText("Oyunuz: " + fortuneDetail.getULIKE());
							}
						}
						JSONObject tmp_comments = tmp_fortuneDetail.getJSONObject("yorumlar");
						JSONArray resultsArray = tmp_comments.getJSONArray("result");
						// With no comments yet, the comment button stays visible but may be
						// disabled. Its text becomes the server's reason when commenting is
						// refused, or a vote-first prompt when ULIKE is 0, and its listener is
						// removed in both cases. Once any comment exists, the button is hidden and
						// the comments fill the list.
						if (resultsArray.length() == 0) {
							btnMakeComment.setVisibility(View.VISIBLE);
							if (fortuneDetail.kullanici_yorum_yapilabilir_mi.equals("hayır")) {
								btnMakeComment.setText(fortuneDetail.neden_yorum_yapamaz);
								btnMakeComment.setOnClickListener(null);
							} else {
								if (fortuneDetail.getULIKE() == 0) {
									btnMakeComment.setText(getString(R.string.you_must_first_vote));
									btnMakeComment.setOnClickListener(null);
								}
							}
						} else {
							btnMakeComment.setVisibility(View.GONE);
							// Each row becomes a UserComment with an empty first field; COMID must
							// be numeric, or the whole parse stops.
							for (int i = 0; i < resultsArray.length(); i++) {
								JSONObject c = resultsArray.getJSONObject(i);

								String ad = c.getString("USERNAME");
								String yorum = c.getString("COMMENT");
								String tarih = c.getString("gecen_zaman");
								Long comid = c.getLong("COMID");
								// optString returns an empty string when re_emoji is absent, so a
								// missing emoji does not abort the loop, unlike the getString keys
								// above.
								String emoji = c.optString("re_emoji");
								UserComment userComment = new UserComment("", ad, yorum, tarih, comid, emoji);
								commentList.add(userComment);
							}
							adapter.notifyDataSetChanged();
						}

						// Promotional follow-up questions are read first and regular ones below,
						// both appended to the same list. A missing array is caught and logged, so
						// the other list and the rest of the screen still load. llQuestion becomes
						// visible when either array has entries.
						try {
							JSONArray ekSoru = tmp_fortuneDetail.getJSONArray("ek_soru_promo");
							if (ekSoru.length() > 0) {
								for (int i = 0; i < ekSoru.length(); i++) {
									JSONObject q = ekSoru.getJSONObject(i);

									AdditionalQuestion question = new AdditionalQuestion();
									question.setId(q.getString("id"));
									question.setDurum(q.getString("durum"));
									question.setUcret(q.getString("ucret"));
									question.setTarih_ilk(q.getString("tarih_ilk"));
									question.setTarih_son(q.getString("tarih_son"));
									question.setSoru(q.getString("soru"));
									question.setCevap(q.getString("cevap"));
									question.setYildiz(q.getInt("yildiz"));
									addQList.add(question);
								}
								addQAdapter.notifyDataSetChanged();
								llQuestion.setVisibility(View.VISIBLE);
							} else {
								Log.e("FortuneDetail", "Promo ek soru sayısı 0.");
							}
						} catch (Exception e) {
							Log.e("FortuneDetail", "Promo ek soru bulunamadı.");
						}


						// Regular follow-up questions, handled the same way as the promotional
						// block above.
						try {
							JSONArray ekSoru = tmp_fortuneDetail.getJSONArray("ek_soru");
							if (ekSoru.length() > 0) {
								for (int i = 0; i < ekSoru.length(); i++) {
									JSONObject q = ekSoru.getJSONObject(i);

									AdditionalQuestion question = new AdditionalQuestion();
									question.setId(q.getString("id"));
									question.setDurum(q.getString("durum"));
									question.setUcret(q.getString("ucret"));
									question.setTarih_ilk(q.getString("tarih_ilk"));
									question.setTarih_son(q.getString("tarih_son"));
									question.setSoru(q.getString("soru"));
									question.setCevap(q.getString("cevap"));
									question.setYildiz(q.getInt("yildiz"));
									addQList.add(question);
								}
								addQAdapter.notifyDataSetChanged();
								llQuestion.setVisibility(View.VISIBLE);
							} else {
								Log.e("FortuneDetail", "Promo ek soru sayısı 0.");
							}
						} catch (Exception e) {
							Log.e("FortuneDetail", "Promo ek soru bulunamadı.");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// For a non-zero status, the server message is shown in a dialog that closes
					// the activity.
					errorDialogwFinish(response.getMessage());
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				pDialog.dismiss();
				errorDialogwFinish(getString(R.string.internet_connection_error));
			}
		});
	}

	/**
	 * Dispatches action strings. "clickVote" opens the rating dialog for question id.
	 * "clickCancel" cancels by falTrcID through the endpoint for this fortune type, so id is not
	 * used when cancelling. Any other action is ignored.
	 */
	public void onClickCalled(String action, String id) {
		if (action.equals("clickVote")) {
			showVoteViewForAdditionalQuestion(id);
		} else if (action.equals("clickCancel")) {
			if (fortuneTypeId.equals("4") || fortuneTypeId.equals("8")) {
				cancelAdditionalQuestionPromo();
			} else {
				cancelAdditionalQuestion();
			}
		}
	}

	/**
	 * Shows a non-cancelable message whose only button finishes the activity; any exception while
	 * building or showing it is ignored.
	 */
	public void errorDialogwFinish(String title) {
		try {
			new MaterialDialog.Builder(InterpretedFortuneDetailActivity.this)
					.content(title)
					.cancelable(false)
					.positiveText(getString(R.string.okey))
					.positiveColorRes(R.color.purple_dark)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							finish();
						}
					})
					.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Must run after setContentView, because the toolbar is looked up in the new layout. The up
	 * arrow is shown and the title is hidden.
	 */
	public void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up goes to NewMainActivity. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
		// existing instance of it in the task.
		startActivity(new Intent(context, NewMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		return true;
	}

	/**
	 * Opens the problem report with the tracking id from the intent and the fortune type name,
	 * which is null if no detail load has succeeded.
	 */
	public void report() {
		Intent intent = new Intent(context, ReportProblemActivity.class);
		intent.putExtra("trcid", getIntent().getExtras().getString("trcid"));
		intent.putExtra("type", fortuneTypeString);
		context.startActivity(intent);
	}

	/**
	 * Deletes the reading using fortuneID and falTrcID. On status 0 a non-cancelable dialog
	 * confirms the deletion, and its button returns to NewMainActivity with CLEAR_TOP and finishes
	 * this screen. Other statuses or a failure only show a toast.
	 */
	private void deleteFortune() {
		pDialog.show();

		WebServices.deleteFortune(fortuneID, falTrcID, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				if (response.getStatus() == 0) {
					pDialog.hide();
					new MaterialDialog.Builder(InterpretedFortuneDetailActivity.this)
							.content(R.string.fortune_removed)
							.positiveText(R.string.ok)
							.cancelable(false)
							.positiveColorRes(R.color.red)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							})
							.show();
				} else {
					pDialog.hide();
					Utils.errorToast(context, response.getMessage());
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				pDialog.hide();
				Utils.errorToast(context, getString(R.string.unknown_error));
			}
		});
	}

	/**
	 * Cancels the pending promotional follow-up question for this fortune and reloads on success.
	 * A rejection shows the server message without reloading.
	 */
	private void cancelAdditionalQuestionPromo() {
		pDialog.show();

		WebServices.cancelAdditionalQuestionPromo(falTrcID, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				pDialog.hide();
				if (response.getStatus() == 0) {
					Utils.successToast(context, response.getMessage());
					getFortuneDetail();
				} else {
					Utils.errorToast(context, response.getMessage());
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				Utils.errorToast(context, getResources().getString(R.string.message_sent_fail));
				pDialog.hide();
			}
		});
	}

	/**
	 * Counterpart of cancelAdditionalQuestionPromo for regular fortune types.
	 */
	private void cancelAdditionalQuestion() {
		pDialog.show();

		WebServices.cancelAdditionalQuestion(falTrcID, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				pDialog.hide();
				if (response.getStatus() == 0) {
					Utils.successToast(context, response.getMessage());
					getFortuneDetail();
				} else {
					Utils.errorToast(context, response.getMessage());
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				Utils.errorToast(context, getResources().getString(R.string.message_sent_fail));
				pDialog.hide();
			}
		});
	}

	/**
	 * Rejects text longer than 500 characters before sending; 501 characters, for example, shows
	 * an error with the current length. Otherwise it sends the comment with flag 1 for public or 2
	 * for private, and reloads on status 0.
	 */
	private void sendComment(String contents, int showComment) {
		if (contents.length() > 500) {
			Utils.errorToast(InterpretedFortuneDetailActivity.this, "Yorum en fazla 500 karakter olabilir. Şu an: "+contents.length());
		} else {
			pDialog.show();

			WebServices.fortuneSendComment(falTrcID, contents, showComment, new WebServices.ResponseHandler() {
				@Override
				public void onSuccess(BaseResponse response) {
					pDialog.hide();
					if (response.getStatus() == 0) {
						Utils.successToast(context, getResources().getString(R.string.message_sent_success));
						getFortuneDetail();
					} else {
						Utils.errorToast(context, response.getMessage());
					}
				}

				@Override
				public void onFailure(BaseResponse response) {
					Utils.errorToast(context, getResources().getString(R.string.message_sent_fail));
					pDialog.hide();
				}
			});
		}
	}

	/**
	 * Sends a regular follow-up question and reloads the detail on success, so the new question
	 * appears in the list.
	 */
	private void sendQuestion(String contents) {
		pDialog.show();

		WebServices.fortuneSendQuestion(falTrcID, contents, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				pDialog.hide();
				if (response.getStatus() == 0) {
					Utils.successToast(context, getResources().getString(R.string.message_sent_success));
					getFortuneDetail();
				} else {
					Utils.errorToast(context, response.getMessage());
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				Utils.errorToast(context, getResources().getString(R.string.message_sent_fail));
				pDialog.hide();
			}
		});
	}

	/**
	 * Sends a promotional follow-up question, used for types "4" and "8", and reloads on success.
	 */
	private void sendQuestionPromotion(String contents) {
		pDialog.show();

		WebServices.fortuneSendQuestionPromotion(falTrcID, contents, new WebServices.ResponseHandler() {
			@Override
			public void onSuccess(BaseResponse response) {
				pDialog.hide();
				if (response.getStatus() == 0) {
					Utils.successToast(context, getResources().getString(R.string.message_sent_success));
					getFortuneDetail();
				} else {
					Utils.errorToast(context, response.getMessage());
				}
			}

			@Override
			public void onFailure(BaseResponse response) {
				Utils.errorToast(context, getResources().getString(R.string.message_sent_fail));
				pDialog.hide();
			}
		});
	}
}
