#!/usr/bin/env python3
"""Makes the placeholder art (res/drawable-xhdpi/*.png): one solid rounded shape each, with a short word in a
5x7 pixel font, so a button without text says what it does. Drawn at 1 px per dp, then each pixel doubled
(xhdpi), so it is sharp at mdpi and xhdpi. Standard library only. Run from the project root:
    python3 tools/placeholder_art.py
"""
import os, struct, zlib

OUT = 'src/main/res/drawable-xhdpi'

FONT = {
    'A': ' ### ,#   #,#   #,#####,#   #,#   #,#   #', 'B': '#### ,#   #,#   #,#### ,#   #,#   #,#### ',
    'C': ' ### ,#   #,#    ,#    ,#    ,#   #, ### ', 'D': '#### ,#   #,#   #,#   #,#   #,#   #,#### ',
    'E': '#####,#    ,#    ,#### ,#    ,#    ,#####', 'F': '#####,#    ,#    ,#### ,#    ,#    ,#    ',
    'G': ' ### ,#   #,#    ,# ###,#   #,#   #, ####', 'H': '#   #,#   #,#   #,#####,#   #,#   #,#   #',
    'I': ' ### ,  #  ,  #  ,  #  ,  #  ,  #  , ### ', 'J': '  ###,   # ,   # ,   # ,   # ,#  # , ##  ',
    'K': '#   #,#  # ,# #  ,##   ,# #  ,#  # ,#   #', 'L': '#    ,#    ,#    ,#    ,#    ,#    ,#####',
    'M': '#   #,## ##,# # #,# # #,#   #,#   #,#   #', 'N': '#   #,#   #,##  #,# # #,#  ##,#   #,#   #',
    'O': ' ### ,#   #,#   #,#   #,#   #,#   #, ### ', 'P': '#### ,#   #,#   #,#### ,#    ,#    ,#    ',
    'Q': ' ### ,#   #,#   #,#   #,# # #,#  # , ## #', 'R': '#### ,#   #,#   #,#### ,# #  ,#  # ,#   #',
    'S': ' ####,#    ,#    , ### ,    #,    #,#### ', 'T': '#####,  #  ,  #  ,  #  ,  #  ,  #  ,  #  ',
    'U': '#   #,#   #,#   #,#   #,#   #,#   #, ### ', 'V': '#   #,#   #,#   #,#   #,#   #, # # ,  #  ',
    'W': '#   #,#   #,#   #,# # #,# # #,# # #, # # ', 'X': '#   #,#   #, # # ,  #  , # # ,#   #,#   #',
    'Y': '#   #,#   #, # # ,  #  ,  #  ,  #  ,  #  ', 'Z': '#####,    #,   # ,  #  , #   ,#    ,#####',
    '0': ' ### ,#   #,#  ##,# # #,##  #,#   #, ### ', '1': '  #  , ##  ,  #  ,  #  ,  #  ,  #  , ### ',
    '2': ' ### ,#   #,    #,   # ,  #  , #   ,#####', '3': '#####,   # ,  #  ,   # ,    #,#   #, ### ',
    '4': '   # ,  ## , # # ,#  # ,#####,   # ,   # ', '5': '#####,#    ,#### ,    #,    #,#   #, ### ',
    '6': '  ## , #   ,#    ,#### ,#   #,#   #, ### ', '7': '#####,    #,   # ,  #  , #   , #   , #   ',
    '8': ' ### ,#   #,#   #, ### ,#   #,#   #, ### ', '9': ' ### ,#   #,#   #, ####,    #,   # , ##  ',
    '+': '     ,  #  ,  #  ,#####,  #  ,  #  ,     ', '-': '     ,     ,     ,#####,     ,     ,     ',
    ' ': '     ,     ,     ,     ,     ,     ,     ',
}

# Colours: dark ones carry white text, light ones black text.
RED, PINK, PURPLE, INDIGO, BLUE, TEAL, GREEN = 0xC62828, 0xAD1457, 0x6A1B9A, 0x283593, 0x1565C0, 0x00695C, 0x2E7D32
BROWN, SLATE, ORANGE, OLIVE, CYAN, BLACK, GREY = 0x5D4037, 0x37474F, 0xBF360C, 0x827717, 0x00838F, 0x212121, 0x616161
AMBER, LIGHT, YELLOW, LGREEN, LBLUE, PEACH = 0xFFC107, 0xE0E0E0, 0xFFEB3B, 0xAED581, 0x81D4FA, 0xFFAB91

# drawable name: (word, colour). A _black/_white pair (for light and dark toolbars) shares word and colour.
ART = {
    'blue_tick_ic': ('OK', BLUE), 'calendar_cancel_dark_ic': ('CANCEL', RED), 'check_dark': ('OK', GREEN),
    'close_circle_dark': ('CLOSE', GREY), 'con_phone_blue_fill_32': ('VOICE', BLUE), 'con_phone_blue_gray_fill_32': ('VOICE', LIGHT),
    'gen_alarm_green_38': ('ALARM', GREEN), 'gen_alarm_red_30': ('ALARM', RED), 'gen_radio_blue_checked_32': ('DONE', BLUE),
    'ic_access_alarms_black_24dp': ('ALARM', INDIGO), 'ic_access_alarms_white_24dp': ('ALARM', INDIGO),
    'ic_access_alarms_green_white': ('ALARM', GREEN), 'ic_access_alarms_red': ('ALARM', RED),
    'ic_access_time': ('TIME', TEAL), 'ic_access_time_black_24dp': ('TIME', TEAL),
    'ic_action_attachment_light': ('ATTACH', BROWN), 'ic_action_cancel_light': ('CANCEL', RED),
    'ic_action_caret_light': ('MORE', GREY), 'ic_action_delete_light': ('DELETE', RED), 'ic_action_edit_compose_light': ('WRITE', BLUE),
    'ic_action_edit_light': ('EDIT', INDIGO), 'ic_action_email_light': ('EMAIL', TEAL), 'ic_action_event_light': ('EVENT', PURPLE),
    'ic_action_item_del_light': ('REMOVE', PINK), 'ic_action_map_light_map': ('MAP', GREEN), 'ic_action_mic_white': ('SPEAK', PURPLE),
    'ic_action_people_light': ('PEOPLE', ORANGE), 'ic_action_refresh': ('RELOAD', SLATE), 'ic_action_refresh_lt': ('RELOAD', SLATE),
    'ic_action_repeats_light': ('REPEAT', CYAN), 'ic_action_small_repeats_day_light': ('DAILY', CYAN),
    'ic_add_alarm_black': ('ALARM', TEAL), 'ic_add_alarm_white': ('ALARM', TEAL), 'ic_add_note_white': ('ADD', GREEN),
    'ic_add_notification_dark': ('ADD', GREEN), 'ic_add_white': ('ADD', GREEN), 'ic_address_book_multiple': ('PEOPLE', ORANGE),
    'ic_alarm': ('ALARM', INDIGO), 'ic_alarm_active_black': ('ALARM', GREEN), 'ic_alarm_active_white': ('ALARM', GREEN),
    'ic_alarm_bell_black': ('BELL', INDIGO), 'ic_alarm_bell_white': ('BELL', INDIGO),
    'ic_alarm_inactive_black': ('ALARM', LIGHT), 'ic_alarm_inactive_white': ('ALARM', LIGHT),
    'ic_alarm_off_black_24dp': ('OFF', LIGHT), 'ic_alarm_on': ('ALARM', INDIGO), 'ic_alarm_on_black_24dp': ('ON', GREEN),
    'ic_archive_black': ('ARCHIVE', BROWN), 'ic_archive_white': ('ARCHIVE', BROWN),
    'ic_arrow_back_black_24dp': ('MENU', BLACK), 'ic_arrow_back_white_24dp': ('MENU', BLACK),
    'ic_attendees_white': ('GUESTS', ORANGE), 'ic_audio': ('SOUND', PURPLE),
    'ic_audio_attached_black': ('VOICE', PURPLE), 'ic_audio_attached_white': ('VOICE', PURPLE),
    'ic_audio_delete_white': ('DELETE', RED), 'ic_audio_pause_white': ('PAUSE', ORANGE), 'ic_audio_play_white': ('PLAY', GREEN),
    'ic_audio_stop_white': ('STOP', RED), 'ic_audiotrack_black_24dp': ('SOUND', PURPLE), 'ic_autorenew': ('AUTO', TEAL),
    'ic_calendar_blank_green': ('CAL', GREEN), 'ic_calendar_dated_green': ('DATE', TEAL), 'ic_calendar_notification': ('EVENT', PURPLE),
    'ic_calendar_range_dm': ('OPEN', INDIGO), 'ic_calendar_star_green': ('HOLIDAY', OLIVE), 'ic_call_white': ('CALL', BLUE),
    'ic_camera_black': ('PHOTO', BROWN), 'ic_camera_white': ('PHOTO', BROWN),
    'ic_check_circle_green': ('DONE', GREEN), 'ic_check_circle_green_white': ('DONE', GREEN), 'ic_checked_black_24dp': ('DONE', GREEN),
    'ic_checklist_black': ('LIST', TEAL), 'ic_checklist_white': ('LIST', TEAL), 'ic_clear_text_white': ('CLEAR', GREY),
    'ic_close_white': ('CLOSE', GREY), 'ic_collaborate_black': ('SEND', CYAN), 'ic_collaborate_white': ('SEND', CYAN),
    'ic_contact_black': ('PERSON', ORANGE), 'ic_contact_white': ('PERSON', ORANGE), 'ic_copy_black': ('COPY', SLATE),
    'ic_copy_white': ('COPY', SLATE), 'ic_date_range': ('DATE', TEAL), 'ic_date_time_white': ('WHEN', TEAL),
    'ic_delete_black': ('DELETE', RED), 'ic_delete_grey800_24dp': ('DELETE', RED), 'ic_delete_outline_white': ('DELETE', RED),
    'ic_delete_white': ('DELETE', RED), 'ic_description_white': ('TEXT', SLATE), 'ic_details_black': ('TEXT', SLATE),
    'ic_details_white': ('TEXT', SLATE), 'ic_do_not_disturb_on_outlined': ('QUIET', GREY), 'ic_done_grey800_24dp': ('DONE', GREEN),
    'ic_done_white': ('DONE', GREEN), 'ic_drawing_black': ('DRAW', PINK), 'ic_drawing_white': ('DRAW', PINK),
    'ic_edit_black': ('EDIT', INDIGO), 'ic_edit_field_white': ('EDIT', INDIGO), 'ic_edit_white': ('EDIT', INDIGO),
    'ic_erase_black': ('ERASE', BLACK), 'ic_erase_white': ('ERASE', BLACK), 'ic_event_black_24dp': ('EVENT', PURPLE),
    'ic_event_reminder_white': ('ALERT', INDIGO), 'ic_event_white': ('EVENT', PURPLE), 'ic_export_white': ('EXPORT', OLIVE),
    'ic_file': ('FILE', SLATE), 'ic_file_pdf': ('PDF', RED), 'ic_file_video': ('VIDEO', PURPLE), 'ic_folder': ('FOLDER', AMBER),
    'ic_folder_up': ('UP', BROWN), 'ic_font': ('FONT', SLATE), 'ic_format_size': ('SIZE', SLATE), 'ic_forward_dark': ('NEXT', BLUE),
    'ic_fullscreen': ('FULL', SLATE), 'ic_greet_white': ('GREET', PINK), 'ic_help': ('HELP', BLUE), 'ic_home': ('HOME', BLUE),
    'ic_image_black': ('IMAGE', BROWN), 'ic_image_white': ('IMAGE', BROWN), 'ic_interval': ('REPEAT', CYAN),
    'ic_interval_blue_white': ('REPEAT', BLUE), 'ic_interval_red': ('REPEAT', RED), 'ic_interval_red_white': ('REPEAT', RED),
    'ic_list_refresh_icon_white': ('RELOAD', SLATE), 'ic_lock_outlined': ('LOCK', BLACK),
    'ic_mark_done_black': ('DONE', GREEN), 'ic_mark_done_white': ('DONE', GREEN), 'ic_mic_name_white': ('SPEAK', PURPLE),
    'ic_minimize_dm': ('HIDE', GREY), 'ic_more_actions_white': ('MORE', GREY),
    'ic_more_vert_black_24dp': ('MORE', GREY), 'ic_more_vert_white_24dp': ('MORE', GREY),
    'ic_note_actions_black': ('ATTACH', BROWN), 'ic_note_actions_white': ('ATTACH', BROWN), 'ic_note_list_more_selection': ('MORE', GREY),
    'ic_notes_outlined': ('NOTES', BLUE), 'ic_notifications_outlined': ('ALERTS', INDIGO),
    'ic_ondate_black': ('ONCE', TEAL), 'ic_ondate_white': ('ONCE', TEAL),
    'ic_palette_black': ('COLOR', ORANGE), 'ic_palette_white': ('COLOR', ORANGE), 'ic_pause': ('PAUSE', ORANGE),
    'ic_pick_contact_white': ('PERSON', ORANGE), 'ic_pick_email_white': ('EMAIL', TEAL), 'ic_record_done_white': ('STOP', RED),
    'ic_record_voice': ('VOICE', PURPLE), 'ic_record_white': ('REC', RED), 'ic_refresh_dm': ('RELOAD', SLATE),
    'ic_refresh_list_white': ('RELOAD', SLATE), 'ic_refresh_white_24dp': ('RELOAD', SLATE), 'ic_refresh_white_24px': ('RELOAD', SLATE),
    'ic_reminder_alarm_black': ('ALARM', INDIGO), 'ic_reminder_alarm_white': ('ALARM', INDIGO),
    'ic_remove_button_dark': ('REMOVE', PINK), 'ic_remove_item_white': ('REMOVE', PINK),
    'ic_repeat_black': ('REPEAT', CYAN), 'ic_repeat_white': ('REPEAT', CYAN), 'ic_restore_black': ('RESTORE', GREEN),
    'ic_restore_white': ('RESTORE', GREEN), 'ic_ringing_bell_white_24dp': ('BELL', INDIGO), 'ic_save_black': ('SAVE', BLUE),
    'ic_save_white': ('SAVE', BLUE), 'ic_settings_backup': ('BACKUP', TEAL), 'ic_share_black': ('SHARE', LBLUE),
    'ic_share_file_white': ('SHARE', LBLUE), 'ic_share_white': ('SHARE', LBLUE), 'ic_show_files_white': ('FILES', AMBER),
    'ic_snooze': ('SNOOZE', OLIVE), 'ic_snooze_action_white': ('SNOOZE', OLIVE), 'ic_snooze_white_24dp': ('SNOOZE', OLIVE),
    'ic_star': ('STAR', AMBER), 'ic_star_black_24dp': ('STAR', AMBER), 'ic_star_border_black_24dp': ('STAR', LIGHT),
    'ic_star_border_white_48dp': ('STAR', LIGHT), 'ic_star_filled': ('STAR', AMBER), 'ic_star_outline': ('STAR', LIGHT),
    'ic_stat_app_notification': ('RN', BLUE), 'ic_stat_done': ('DONE', GREEN), 'ic_stat_email_guests': ('EMAIL', TEAL),
    'ic_stat_greeting': ('GREET', PINK), 'ic_stat_notify': ('RN', BLUE), 'ic_stat_snooze': ('SNOOZE', OLIVE),
    'ic_status_done_black': ('DONE', GREEN), 'ic_status_done_white': ('DONE', GREEN), 'ic_status_overdue_red': ('LATE', RED),
    'ic_status_reports_clear_all_white': ('CLEAR', GREY), 'ic_status_reports_show': ('STATUS', INDIGO),
    'ic_status_reports_show_white': ('STATUS', INDIGO), 'ic_status_upcoming_green': ('SOON', GREEN),
    'ic_status_upcoming_white': ('SOON', GREEN), 'ic_text_fields_outlined': ('TEXT', SLATE), 'ic_tick_dark': ('OK', GREEN),
    'ic_unarchive_black': ('UNARCHIVE', BROWN), 'ic_unarchive_white': ('UNARCHIVE', BROWN), 'ic_vibration_outlined': ('VIBRATE', PURPLE),
    'ic_voice_alert': ('VOICE', PURPLE), 'ic_voice_alert_white': ('VOICE', PURPLE), 'ic_voice_alert_icon_light': ('VOICE', PURPLE),
    'ic_voice_alert_off': ('VOICE', LIGHT), 'ic_voice_alert_off_white': ('VOICE', LIGHT), 'ic_voice_note_white': ('VOICE', PURPLE),
    'ic_volume_off_black_24dp': ('MUTE', LIGHT), 'ic_volume_up_black_24dp': ('SOUND', PURPLE),
    'lock_24x24_black': ('LOCK', BLACK), 'lock_24x24_white': ('LOCK', BLACK), 'refresh_white': ('RELOAD', SLATE),
    'res_clock_green_32': ('TIME', GREEN), 'trash_dark': ('DELETE', RED),
    'rem_setting_1_black_scaled': ('ONCE', TEAL), 'rem_setting_1_white_scaled_16': ('ONCE', TEAL),
    'rem_setting_8_black_scaled': ('REPEAT', CYAN), 'rem_setting_8_white_scaled_16': ('REPEAT', CYAN),
    # For layouts that showed a host icon on a button.
    'ic_search': ('FIND', SLATE), 'ic_cal_today': ('TODAY', OLIVE), 'ic_cal_week': ('WEEK', TEAL), 'ic_cal_month': ('MONTH', BLUE),
    'ic_cal_year': ('YEAR', PURPLE), 'ic_end_options': ('ENDS', BROWN),
    # States of the Done and Status toggles (their selectors name these).
    'ic_done_pressed': ('DONE', LGREEN), 'ic_done_disabled': ('DONE', LIGHT),
    'ic_status_pressed': ('STATUS', LBLUE), 'ic_status_disabled': ('STATUS', LIGHT),
    # Drawing tools: a 40dp box, so the background that marks the selected tool shows around the word.
    'ic_pen_tool': ('PEN', INDIGO, 40), 'ic_eraser_tool': ('ERASE', PINK, 40), 'ic_draw_settings': ('SETUP', SLATE, 40),
}


def png(w, h, rows):
    raw = b''.join(b'\x00' + bytes(r) for r in rows)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def draw(word, colour, box=0):
    pad = 2 if len(word) <= 4 else 1
    w, h = max(16, 6 * len(word) - 1 + 2 * pad), 16
    bg = ((colour >> 16) & 255, (colour >> 8) & 255, colour & 255)
    lum = 0.2126 * bg[0] + 0.7152 * bg[1] + 0.0722 * bg[2]
    fg = (0, 0, 0) if lum > 140 else (255, 255, 255)
    r = 3
    px = [[(0, 0, 0, 0)] * w for _ in range(h)]
    for y in range(h):
        for x in range(w):
            cx = min(max(x, r), w - 1 - r) + 0.0
            cy = min(max(y, r), h - 1 - r) + 0.0
            if (x - cx) ** 2 + (y - cy) ** 2 <= r * r + 0.5:
                px[y][x] = bg + (255,)
    x0 = (w - (6 * len(word) - 1)) // 2
    for i, ch in enumerate(word):
        for gy, line in enumerate(FONT[ch].split(',')):
            for gx, c in enumerate(line):
                if c == '#':
                    px[4 + gy][x0 + 6 * i + gx] = fg + (255,)
    if box:
        dx, dy = (box - w) // 2, (box - h) // 2
        px = [[(0, 0, 0, 0)] * box for _ in range(dy)] + [[(0, 0, 0, 0)] * dx + r + [(0, 0, 0, 0)] * (box - w - dx) for r in px] \
            + [[(0, 0, 0, 0)] * box for _ in range(box - h - dy)]
        w = h = box
    rows = []
    for y in range(h):
        row = []
        for x in range(w):
            row += list(px[y][x]) * 2
        rows += [row, row]
    return png(2 * w, 2 * h, rows)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for name, spec in sorted(ART.items()):
        with open(os.path.join(OUT, name + '.png'), 'wb') as f:
            f.write(draw(*spec))
        xml = os.path.join('src/main/res/drawable', name + '.xml')
        if os.path.exists(xml):
            os.remove(xml)
