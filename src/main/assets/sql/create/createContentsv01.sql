INSERT INTO contents (title_id, page, contents) VALUES ('b001', 1, '1 ：名無しさん：2011/04/01(金) 21:03:11<br>雨が降っていた。<br>傘はなかった。<br><br>2 ：名無しさん：2011/04/01(金) 21:05:42<br>それで？');
INSERT INTO contents (title_id, page, contents) VALUES ('b001', 2, '3 ：名無しさん：2011/04/01(金) 21:09:30<br>駅まで走った。<br>おわり')
